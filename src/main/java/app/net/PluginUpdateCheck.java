/*
 * Decides whether the game plugin should be updated, rolled back or reset to its base version, and
 * hands the outcome to a PluginUpdateCallback. requestPluginUpdate first gathers tenant, package,
 * environment and device id through ServiceLocator services. It then checks the version codes, the
 * URL template and a cache directory with about 200 MB free, and asks PluginUpdater for the
 * server's version list. isVersionMatched and the device, model and equipment filters narrow that
 * list, the matches are sorted, and either a reset task or the first match becomes patch and
 * whole-package update beans. The public fields carry state between these steps and across calls,
 * while sendUpdateResult and reportCheckProgress record skips and errors as report events.
 */
package app.net;

import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.obrevo.file_transfer.download.FileDownload;
import com.eldanex.storage.GsonUtils;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.PluginVersionBean;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.sytarix.gamesdk.entity._enum.PluginVersionStateEnum;
import com.sytarix.gamesdk.entity._enum.SystemTypeEnum;
import com.sytarix.gamesdk.entity.update.DeviceId;
import com.sytarix.gamesdk.entity.update.Equipment;
import com.sytarix.gamesdk.entity.update.Model;
import com.sytarix.gamesdk.utils.WLCGSdkSingleTest;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;
import config.CacheConfig;
import download.PluginUpdateCallback;
import download.PluginVersionCallback;
import protocol.AppInfoProvider;
import protocol.PluginUpdateActionProtocol;
import protocol.AutoUpdateProtocol;
import protocol.PluginUpdateProtocol;
import protocol.PluginUpdater;
import protocol.ServiceLocator;
import protocol.UrlProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 插件更新请求实现类
 *
 */

@Deprecated
public final class PluginUpdateCheck implements PluginUpdateProtocol, AutoUpdateProtocol {

    /**
     * Tag for the Log and Logger calls here; sendUpdateResult also prefixes it directly to the
     * reported extraMsg.
     */
    public String logTag = PluginLogTag.buildTag("PluginUpdateCheck");

    /**
     * 租户key
     */
    public String tenantKey = null;

    /**
     * 包名
     */
    public String appPackageName = null;

    /**
     * 当前环境
     */
    public String appEnv = null;

    /**
     * 设备ID
     */
    public String appDeviceId = null;

    /**
     * 当前插件的基础版本号
     */
    public int baseVersionCode;

    /**
     * 当前插件的版本号
     */
    public int pluginVersionCode;
    /**
     * Id of the version task behind the current result; cleared at the start of each request and
     * passed as the last argument of every onUpdateResult2 call, so it stays null on early exits
     * and becomes a task id once a reset task or the first matched bean is chosen.
     */
    public String updateExtra = null;
    /**
     * Set only after the cache checks pass; until then reportCheckProgress drops its messages, and
     * on later calls it still holds the application from the previous request.
     */
    public Application hostApplication;

    /**
     * Format string from UrlProtocol; a patch or package address is substituted into it with
     * String.format to build the download path.
     */
    public String pathTemplate;
    /**
     * Built from appDeviceId only when that id is non-empty, otherwise it keeps any value from an
     * earlier call; a bean with a non-empty deviceId list is rejected while this is null.
     */
    public DeviceId deviceId;
    /**
     * Built from Build.MODEL on each request and matched against a bean's model list, where
     * membership relies on Model's equals.
     */
    public Model model;
    /**
     * Built from Build.BRAND on each request and matched against a bean's equipment list, where
     * membership relies on Equipment's equals.
     */
    public Equipment equipment;

    /**
     * Runs the check in stages guarded by isProcess and isPrepared; a failed stage ends with
     * onUpdateResult2(0, null, null, updateExtra). The version list arrives through
     * PluginVersionCallback, where the final result is decided: code 2 means reset to the base
     * version, code 0 with beans means a patch or whole-package update or rollback, and code 0
     * with both beans null means nothing to do. If no PluginUpdater is registered the method only
     * logs and the callback is not invoked.
     */
    @Override
    public final void requestPluginUpdate(Application hostApplication, AgilePlugin agilePlugin, final PluginUpdateCallback callback) {
        boolean isProcess = false;
        // Reset so a value left by an earlier request is not passed back on this request's early
        // exits.
        updateExtra = null;
        // The callback is checked first, so a missing application or plugin is only logged when a
        // callback exists; either failure leaves isProcess false.
        if (callback == null) {
            Log.w(logTag, "PluginATUpdateListener is null!");
        } else if (hostApplication == null || agilePlugin == null) {
            Log.w(logTag, "requestPluginUpdate hostApplication is null or agilePlugin is null!");
        } else {
            Log.v(logTag, "requestPluginUpdate start...");
            isProcess = true;
        }

        if (isProcess) {
            // ServiceLocator returns null when no provider is registered; then the four fields
            // keep values from any earlier call, so the first request fails the tenantKey check
            // below.
            AppInfoProvider appInfoProvider = ServiceLocator.getService(AppInfoProvider.class);
            if (appInfoProvider != null) {
                tenantKey = WLCGGameService.getInstance().getTenantKey();
                appPackageName = appInfoProvider.getString(hostApplication, "app_packagename");
                appEnv = appInfoProvider.getString(hostApplication, "app_environment");
                appDeviceId= appInfoProvider.getString(hostApplication, "app_device_id");
            }

            // Checks stop at the first empty value; appDeviceId is not required here and only
            // affects the device filter later.
            if (TextUtils.isEmpty(tenantKey)) {
                Log.w(logTag, "tenantKey is null!");
                isProcess = false;
            } else if (TextUtils.isEmpty(appPackageName)) {
                Log.w(logTag, "appPackageName is null!");
                isProcess = false;
            } else if (TextUtils.isEmpty(appEnv)) {
                Log.w(logTag, "appEnv is null!");
                isProcess = false;
            } else {
                //测试用
                String testTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
                // The non-empty test tenant key replaces the service key only after the required
                // values passed, so it changes isVersionMatched and the update beans but not the
                // empty checks above.
                if (!TextUtils.isEmpty(testTenantKey)) {
                    Log.w(logTag, "使用WLCGSdkSingleTest配置的testTenantKey:" + testTenantKey);
                    tenantKey = testTenantKey;
                }
                Logger.info(logTag, "tenantKey=" + tenantKey +
                        " appPackageName=" + appPackageName +
                        " appEnv=" + appEnv +
                        " appDeviceId=" + appDeviceId);
            }
        }



        if (isProcess) {
            // A negative base or plugin version code is an error that gets reported, while a
            // missing UrlProtocol is only a skip without a report.
            baseVersionCode = WLCGGameService.getInstance().getGamePluginSDKBaseVersionCode();
            if (baseVersionCode < 0) {
                isProcess = false;
                sendUpdateResult(hostApplication, agilePlugin, "skip update,pluginBaseVersionCode is less than zero:" + baseVersionCode, true, true);
            } else {
                pluginVersionCode = WLCGGameService.getInstance().getGamePluginSDKVersionCode();
                if (pluginVersionCode < 0) {
                    isProcess = false;
                    sendUpdateResult(hostApplication, agilePlugin, "skip update,pluginVersionCode is less than zero:" + pluginVersionCode, true, true);
                } else {
                    UrlProtocol urlProtocol = ServiceLocator.getService(UrlProtocol.class);
                    if (urlProtocol != null) {
                        pathTemplate = urlProtocol.getPluginUrlFormat();
                    } else {
                        sendUpdateResult(hostApplication, agilePlugin, "skip update,WLCGUrlProtocol is null", false, false);
                        isProcess = false;
                    }
                }
            }
        }

        // callback can be null here only when the first validation failed, hence the guard.
        if (!isProcess) {
            if (callback != null) {
                callback.onUpdateResult2(0, null, null, updateExtra);
            }
            return;
        }

        //-----------------初始化缓存目录------------------
        boolean isPrepared = false;
        // Update files go into a subfolder of the app cache directory named by
        // CacheConfig.PLUGIN_UPDATE_DIR; failing to create it is a reported error.
        File parentFolder = new File(hostApplication.getCacheDir(), CacheConfig.PLUGIN_UPDATE_DIR);
        if (!DeviceUtils2.ensureDir(parentFolder)) {
            sendUpdateResult(hostApplication, agilePlugin, "创建插件更新时文件的缓存文件夹失败！", false, true);
        } else {
            Log.d(logTag, "plugin update cache dir=" + parentFolder.getAbsolutePath());
            // The download folder is set before the space check, so it stays set even when that
            // check aborts the request.
            FileDownload.getInstance().setFolder(parentFolder.getAbsolutePath());
            isPrepared = true;
        }

        if (isPrepared) {
            long availableSpace = DeviceUtils2.getAvailableSpace(parentFolder.getAbsolutePath());
            //至少200M
            long leastSpace = 200 * 1024 * 1024;
            // 200 * 1024 * 1024 is 209,715,200 bytes and fits in int arithmetic before widening to
            // long; with, say, 150 MB free the request stops and the message shows both sizes
            // formatted for the device locale.
            if (availableSpace < leastSpace) {
                isPrepared = false;
                sendUpdateResult(hostApplication, agilePlugin, "本地存储可用空间不足:" + Formatter.formatFileSize(hostApplication, availableSpace)
                        + ",小于" + Formatter.formatFileSize(hostApplication, leastSpace), false, true);
            }
        }
        if (!isPrepared) {
            // callback is non-null here because a null callback already returned above.
            callback.onUpdateResult2(0, null, null, updateExtra);
            return;
        }
        //-----------------end------------------

        this.hostApplication = hostApplication;

        if(!TextUtils.isEmpty(appDeviceId)){
            deviceId = new DeviceId(appDeviceId);
        }

        model = new Model(Build.MODEL);
        equipment = new Equipment(Build.BRAND);

        // The updater is given baseVersionCode and calls back with a version list; everything
        // below happens inside that callback, which reads the fields filled above.
        PluginUpdater pluginUpdater = ServiceLocator.getService(PluginUpdater.class);
        if (pluginUpdater != null) {
            pluginUpdater.start(hostApplication, agilePlugin, baseVersionCode, new PluginVersionCallback() {
                @Override
                public void onPluginVersions(List<PluginVersionBean> pluginVersionList) {
                    // A null or empty list ends with result 0 and is neither reported nor sent
                    // through sendUpdateResult.
                    if (DeviceUtils2.isListEmpty(pluginVersionList)) {
                        Log.w(logTag, "plugin verison list is empty!");
                        callback.onUpdateResult2(0, null, null, updateExtra);
                        return;
                    }

                    // Each bean must pass isVersionMatched and then the device id, model and
                    // equipment filters in that order; a filter stored as an empty string or an
                    // empty JSON list places no restriction, while unparsable JSON rejects the
                    // bean.
                    List<PluginVersionBean> matchedList = new ArrayList<>();
                    for (PluginVersionBean versionBean : pluginVersionList) {
                        //先判断版本匹配status、env、tenantId、appPackName、androidVersion、baseVersionCode
                        if (isVersionMatched(versionBean)) {

                            //判断以下 deviceId 、model、equipment
                            String deviceIdInfo = versionBean.getDeviceId();
                            String modelInfo = versionBean.getModel();
                            String equipmentInfo = versionBean.getEquipment();

                            boolean isMatch = true;
                            if (!TextUtils.isEmpty(deviceIdInfo)) {
                                try {
                                    // deviceIdInfo is a JSON array parsed into DeviceId objects
                                    // and checked with contains; a bean naming two devices is
                                    // rejected when the app has no device id or a different one.
                                    List<DeviceId> deviceIds = GsonUtils.parseArray(deviceIdInfo, DeviceId.class);
                                    if (!DeviceUtils2.isListEmpty(deviceIds)) {
                                        if (deviceId == null) {
                                            Log.w(logTag, "app not config deviceId,skip");
                                            isMatch = false;
                                        } else if (!deviceIds.contains(deviceId)) {
                                            Logger.info(logTag, versionBean.getId() + " not found in deviceId");
                                            isMatch = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(logTag, versionBean.getId() + " parse deviceId has exception:\n" + DeviceUtils2.getStackTrace(e));
                                    isMatch = false;
                                }
                            }

                            // Model and equipment are only checked while the bean still matches,
                            // so one failing filter skips parsing the rest.
                            if (isMatch && !TextUtils.isEmpty(modelInfo)) {
                                try {
                                    List<Model> models = GsonUtils.parseArray(modelInfo, Model.class);
                                    if (!DeviceUtils2.isListEmpty(models) && !models.contains(model)) {
                                        Logger.info(logTag, versionBean.getId() + " not found in model");
                                        isMatch = false;
                                    }
                                } catch (Exception e) {
                                    Log.e(logTag, versionBean.getId() + " parse model has exception:\n" + DeviceUtils2.getStackTrace(e));
                                    isMatch = false;
                                }
                            }

                            if (isMatch && !TextUtils.isEmpty(equipmentInfo)) {
                                try {
                                    List<Equipment> equipments = GsonUtils.parseArray(equipmentInfo, Equipment.class);
                                    if (!DeviceUtils2.isListEmpty(equipments) && !equipments.contains(equipment)) {
                                        Logger.info(logTag, versionBean.getId() + " not found in equipment");
                                        isMatch = false;
                                    }
                                } catch (Exception e) {
                                    Log.e(logTag, versionBean.getId() + " parse equipment has exception:\n" + DeviceUtils2.getStackTrace(e));
                                    isMatch = false;
                                }
                            }
                            if (isMatch) {
                                matchedList.add(versionBean);
                            }
                        }
                    }

                    // No match is a skip sent through reportCheckProgress but not reported as an
                    // update result.
                    if (DeviceUtils2.isListEmpty(matchedList)) {
                        sendUpdateResult(hostApplication, agilePlugin, "没有匹配的版本信息列表，plugin version list is empty!", false, false);
                        callback.onUpdateResult2(0, null, null, updateExtra);
                        return;
                    }

                    //升序排序
                    Collections.sort(matchedList);

                    // matchedList is now in PluginVersionBean's natural order, so both the reset
                    // search and the fallback choice take the earliest element in that order.
                    boolean needRest2baseVersion = false;
                    PluginVersionBean resetBean = null;

                    // The first reset task in sorted order wins, and its id becomes updateExtra
                    // even when the reset is then skipped.
                    for (PluginVersionBean versionBean : matchedList) {
                        //存在回退到基础版本的task时，回退至基础包
                        if (versionBean.getType() == PluginUpdateTypeEnum.RESET2BASEVERSION.value) {
                            needRest2baseVersion = true;
                            //该task上的ID
                            resetBean = versionBean;
                            updateExtra = versionBean.getId();
                            break;
                        }
                    }

                    // A reset task overrides every other matched bean. The listener hears about it
                    // before the version comparison, and result 2 is sent only when the plugin is
                    // not on its base version: base 10 with current 10 gives result 0, base 10
                    // with current 12 gives result 2.
                    if (needRest2baseVersion) {
                        Log.i(logTag, "needRest2baseVersion is true");
                        //只有有资格升级的用户，才收到回退插件的回调通知。
                        notifyResetListener(resetBean);
                        if (baseVersionCode == pluginVersionCode) {
                            Log.i(logTag, "plugin currentVersion is the baseVersion,skip reset2BaseVersion!!!");
                            reportCheckProgress("插件已是最初版本，不执行回退到基础版本");
                            callback.onUpdateResult2(0, null, null, updateExtra);
                            return;
                        }
                        Log.i(logTag, "will reset2BaseVersion!!!!");
                        reportCheckProgress("插件即将执行回退到基础版本");
                        callback.onUpdateResult2(2, null, null, updateExtra);
                        return;
                    }

                    // Without a reset task only the first bean after sorting is used; its JSON is
                    // logged and reported before any bean is built.
                    PluginVersionBean pluginVersion = matchedList.get(0);
                    Logger.info(logTag, "=================PluginVersionBean===============");
                    String jsonStr = DeviceUtils2.toJsonSafe(pluginVersion);
                    Logger.logWithLevel(logTag, jsonStr);
                    reportCheckProgress("用来计算插件更新/回退的版本信息：" + jsonStr);

                    WLPluginUpdate pluginUpdate = null;
                    WLPatchPluginUpdate patchPluginUpdate = null;
                    //记录补丁包的版本号
                    int patchVersionCode = -1;

                    // From here on updateExtra names this bean in the final callback, even if
                    // neither update bean gets built.
                    updateExtra = pluginVersion.getId();

                    // Patch branch: serviceAddress is the patch location, and a patch bean is
                    // built only when its base version equals baseVersionCode and its plugin
                    // version differs from pluginVersionCode.
                    String serviceAddress = pluginVersion.getServiceAddress();
                    //判断补丁包地址是否为空
                    if (!TextUtils.isEmpty(serviceAddress)) {
                        // getPluginPatchInfo gives a Point with x as base version and y as plugin
                        // version; null means they could not be read, which is reported as an
                        // error.
                        Point pluginPatchInfo = pluginVersion.getPluginPatchInfo();
                        if (pluginPatchInfo == null) {
                            sendUpdateResult(hostApplication, agilePlugin, "补丁更新-从name中获取版本号失败:" + pluginVersion.getServiceName(), true, true);
                        } else {
                            //x为基础版本号，y为插件版本号
                            int patchPluginBaseVersionCode = pluginPatchInfo.x;
                            // patchVersionCode is kept even when the base check below fails, and
                            // the whole-package branch compares against it.
                            patchVersionCode = pluginPatchInfo.y;
                            //做一次校验,只有相同基础版本号的补丁包才能集成到原基础版本上。
                            if (patchPluginBaseVersionCode != baseVersionCode) {
                                String msg = "补丁更新-基础版本号不匹配，本地基础版本号：" + baseVersionCode + ",补丁对应的基础版本号:" + patchPluginBaseVersionCode;
                                sendUpdateResult(hostApplication, agilePlugin, msg, true, true);
                            } else {
                                // Example with baseVersionCode 10 and pluginVersionCode 12: patch
                                // info (10, 15) gives update type 0, (10, 11) gives rollback type
                                // 3, (10, 12) is skipped, and (9, 15) is reported as a base
                                // mismatch.
                                if (pluginVersionCode == patchVersionCode) {
                                    String msg = "跳过此补丁升级：当前插件版本号：" + pluginVersionCode + " = 升级版本号：" + patchVersionCode;
                                    sendUpdateResult(hostApplication, agilePlugin, msg, false, false);
                                } else {
                                    patchPluginUpdate = new WLPatchPluginUpdate();
                                    patchPluginUpdate.setPluginName(agilePlugin.getPluginName());
                                    patchPluginUpdate.setVersionCode(patchVersionCode);
                                    patchPluginUpdate.setTenantKey(tenantKey);
                                    //设置更新类型
                                    if (pluginVersionCode < patchVersionCode) {
                                        Log.v(logTag, "create patch update bean");
                                        patchPluginUpdate.setUpdateType(0);
                                    } else {
                                        Log.v(logTag, "create patch rollback bean");
                                        patchPluginUpdate.setUpdateType(3);
                                    }
                                    // The patch path is pathTemplate formatted with
                                    // serviceAddress, and it is paired with the bean's patch MD5.
                                    patchPluginUpdate.setPatchPath(String.format(pathTemplate, serviceAddress));
                                    patchPluginUpdate.setPatchMD5(pluginVersion.getServiceMd5());
                                }
                            }
                        }
                    } else {
                        sendUpdateResult(hostApplication, agilePlugin, "补丁包地址为null", false, false);
                    }

                    //判断用于集成的整包地址是否为空
                    String currentAddress = pluginVersion.getPackageAddress();
                    // Whole-package branch: the package version must be readable from its name,
                    // must equal patchVersionCode when a patch version was read, and must differ
                    // from the current version. A patch version of 15 with a package named for 14
                    // is reported as an error, and only the patch bean, if any, is returned.
                    if (!TextUtils.isEmpty(currentAddress)) {
                        int pluginVersionFromName = pluginVersion.getPluginVersionFromName();
                        if (pluginVersionFromName < 0) {
                            sendUpdateResult(hostApplication, agilePlugin, "整包更新-从name中获取版本号失败:" + pluginVersion.getPackageName(), true, true);
                        } else if (patchVersionCode != -1 && pluginVersionFromName != patchVersionCode) {
                            //整包与补丁包的版本号不一致
                            String msg = "跳过此整包升级：整包版本号：" + pluginVersionFromName + " 不等于补丁包的版本号：" + patchVersionCode + " 可能是整包或者补丁包上传错误导致！！！";
                            sendUpdateResult(hostApplication, agilePlugin, msg, true, true);
                        } else if (pluginVersionCode == pluginVersionFromName) {
                            String msg = "跳过此整包升级：当前插件版本号：" + pluginVersionCode + " = 升级版本号：" + pluginVersionFromName;
                            sendUpdateResult(hostApplication, agilePlugin, msg, false, false);
                        } else {
                            // The update-or-rollback rule matches the patch branch: a higher
                            // package version gives type 0, a lower one type 3.
                            pluginUpdate = new WLPluginUpdate();
                            pluginUpdate.setPluginName(agilePlugin.getPluginName());
                            pluginUpdate.setVersionCode(pluginVersionFromName);
                            pluginUpdate.setTenantKey(tenantKey);
                            //设置更新类型
                            if (pluginVersionCode < pluginVersionFromName) {
                                Logger.verbose(logTag, "create whole update bean");
                                pluginUpdate.setUpdateType(0);
                            } else {
                                Logger.verbose(logTag, "create whole rollback bean");
                                pluginUpdate.setUpdateType(3);
                            }
                            pluginUpdate.setPluginPath(String.format(pathTemplate, currentAddress));
                            pluginUpdate.setPluginMD5(pluginVersion.getPackageMd5());
                        }
                    } else {
                        sendUpdateResult(hostApplication, agilePlugin, "整包地址为null", false, false);
                    }

                    // Both beans being null is only logged; the callback below still sends result
                    // 0 with two nulls.
                    if (pluginUpdate == null && patchPluginUpdate == null) {
                        Log.w(logTag, "补丁更新-整包更新的bean均为null");
                    }

                    // The listener is told about the chosen bean whether or not an update bean was
                    // built.
                    notifyResetListener(pluginVersion);

                    // Either bean may be null, so a receiver can get a patch, a whole package,
                    // both or neither.
                    callback.onUpdateResult2(0, patchPluginUpdate, pluginUpdate, updateExtra);
                }
            });
        } else {
            Log.e(logTag, "WLCGPluginUpdateRequestProtocol is null!!!");
        }
    }

    /**
     * <p/>判断插件版本是否匹配
     * <p>
     * status
     * env
     * tenantId
     * appPackName
     * androidVersion
     * baseVersionCode
     *
     * @param pluginVersion 后台录入的task
     */
    public final boolean isVersionMatched(PluginVersionBean pluginVersion) {
        // Checks run in a fixed order and stop at the first mismatch: null bean, Android system
        // type, open status, base version, tenant, package name, environment, then the supported
        // SDK list. Rejections before the SDK check are logged and sent through
        // reportCheckProgress. Fields are compared with TextUtils.equals, so null on both sides
        // counts as equal.
        if (pluginVersion == null) {
            reportCheckProgress("PluginVersionBean为null，跳过此版本信息！");
            Logger.info(logTag, "PluginVersionBean is null,skip this");
            return false;
        }

        //android 系统category
        if (!TextUtils.equals(pluginVersion.getSystemType(), String.valueOf(SystemTypeEnum.ANDROID.value))) {
            // systemType is compared as a string against the numeric value of
            // SystemTypeEnum.ANDROID.
            reportCheckProgress(pluginVersion.getId() + "不是Android任务，跳过此版本信息！");
            Logger.info(logTag, pluginVersion.getId() + " not Android task,skip this");
            return false;
        }

        if (pluginVersion.getStatus() != PluginVersionStateEnum.OPEN.value) {
            reportCheckProgress(pluginVersion.getId() + "不是open状态,open is [" + PluginVersionStateEnum.OPEN.value + "]，task is [" + pluginVersion.getStatus() + "]，跳过此版本信息！");
            Logger.info(logTag, pluginVersion.getId() + " task not open,skip this");
            return false;
        }
        // Versions compare as strings: baseVersionCode 10 matches a task version of "10" but not
        // "010" or "10.0".
        if (!TextUtils.equals(String.valueOf(baseVersionCode), pluginVersion.getVersion())) {
            reportCheckProgress(pluginVersion.getId() + "version不匹配,插件的基础version是[" + baseVersionCode + "],task的version是[" + pluginVersion.getVersion() + "],跳过此版本信息！");
            Logger.info(logTag, pluginVersion.getId() + " version not match,skip this");
            return false;
        }

        // tenantKey may already be the test override set in requestPluginUpdate, so a test tenant
        // only matches tasks under that tenant.
        if (!TextUtils.equals(tenantKey, pluginVersion.getTenantId())) {
            reportCheckProgress(pluginVersion.getId() + "租户不匹配，当前租户是[" + tenantKey + "],task租户是[" + pluginVersion.getTenantId() + "],跳过此版本信息！");
            Logger.info(logTag, pluginVersion.getId() + " tenantId not match,skip this");
            return false;
        }

        if (!TextUtils.equals(appPackageName, pluginVersion.getAppPackName())) {
            reportCheckProgress(pluginVersion.getId() + "包名不匹配,当前包名是[" + appPackageName + "],task包名是[" + pluginVersion.getAppPackName() + "],跳过此版本信息！");
            Logger.info(logTag, pluginVersion.getId() + " packageName not match,skip this");
            return false;
        }

        if (!TextUtils.equals(appEnv, pluginVersion.getEnv())) {
            reportCheckProgress(pluginVersion.getId() + "env不匹配,当前env是[" + appEnv + "],task env是[" + pluginVersion.getEnv() + "],跳过此版本信息！");
            Logger.info(logTag, pluginVersion.getId() + " env not match,skip this");
            return false;
        }

        String androidVersion = pluginVersion.getAndroidVersion();
        "androidVersion list:".concat(String.valueOf(androidVersion));
        Logger.checkDebug();
        // androidVersion is a JSON array of SDK level strings. An empty string or an empty array
        // accepts every SDK, while a non-empty array accepts only when it holds the current
        // SDK_INT as text, so ["29","30"] accepts SDK 30 and rejects SDK 31. A null parse result
        // or a parse exception rejects the bean.
        if (!TextUtils.isEmpty(androidVersion)) {
            try {
                List<String> supportAndroidVersionList = GsonUtils.parseArray(androidVersion, String.class);
                if (supportAndroidVersionList == null) {
                    Log.e(logTag, "parse androidVersion fail,skip this update bean");
                    return false;
                }
                if (!supportAndroidVersionList.isEmpty()) {
                    String currentVersion = String.valueOf(Build.VERSION.SDK_INT);
                    return supportAndroidVersionList.contains(currentVersion);
                } else {
                    Log.e(logTag, "parse androidVersion is empty，没有指定andorid版本，需要添加这个更新任务");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "skip this update bean for parse androidVersion fail:" + e.toString());
                return false;
            }
        } else {
            Log.e(logTag, "androidVersion is empty，没有指定andorid版本，需要添加这个更新任务");
        }
        return true;
    }

    /**
     * Static because it needs no instance state; it forwards the bean to the registered
     * PluginUpdateActionProtocol and does nothing when none is registered. requestPluginUpdate
     * calls it for a reset task and for the chosen bean.
     */
    public static void notifyResetListener(PluginVersionBean pluginVersion) {
        PluginUpdateActionProtocol pluginUpdateActionProtocol = ServiceLocator.getService(PluginUpdateActionProtocol.class);
        if (pluginUpdateActionProtocol != null) {
            pluginUpdateActionProtocol.updatePluginVersion(pluginVersion);
        }
    }

    /**
     * Every message goes to the log and to reportCheckProgress; only with needReport is a
     * WLPluginUpdateResult also reported, with code 221 for errors and 225 for skips. extraMsg is
     * logTag and msg joined without a separator, and the base version is sent as a string. With
     * isError true and msg "x", the log line is "update GamePlugin---->error this update:x".
     */
    public final void sendUpdateResult(Application context, AgilePlugin agilePlugin, String msg, boolean isError, boolean needReport) {
        String result = "update GamePlugin---->" + (isError ? "error" : "skip") + " this update:" + msg;
        Log.i(logTag, result);
        reportCheckProgress(result);
        if (needReport) {
            int code = isError ? 221 : 225;
            WLPluginUpdateResult updateResultBean = new WLPluginUpdateResult(agilePlugin.getPluginName(), code);
            updateResultBean.fromVersionName = agilePlugin.getVersionName();
            updateResultBean.fromVersionCode = agilePlugin.getVersionCode();
            updateResultBean.baseVersionCode = String.valueOf(baseVersionCode);
            updateResultBean.extraMsg = logTag + msg;
            ReportUtils.reportPluginUpdateResult(context, updateResultBean.updateResultCode, updateResultBean);
        }
    }
    /**
     * Progress events go out only when hostApplication has been set and the WLCGSdkSingleTest flag
     * for check-progress events is on; otherwise the message is dropped, with an error log only
     * when the application is null.
     */
    public final void reportCheckProgress(String msg) {
        if (hostApplication == null) {
            Log.e(logTag, "when reportCheckProgress,mHostApplication is null!!!");
            return;
        }
        if (WLCGSdkSingleTest.getInstance().isReportPluginUpdateCheckProgressEvent()) {
            ReportUtils.reportPluginUpdateActionEvent(hostApplication, msg);
        }
    }
}
