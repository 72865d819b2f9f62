/*
 * Holds the latest plugin version, gray release config and update task details, and assembles them
 * into one reusable PluginUpdateAction. Each update method stores its input in a field and, if an
 * action has already been built, patches that same object right away. buildUpdateAction resets the
 * action and refills it from those fields, device build info and stored app info. All callers
 * therefore share one mutable instance: every build returns the same object, reset and filled
 * again.
 */
package app.net;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

import com.eldanex.storage.GsonUtils;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.PluginGrayUpdateBean;
import com.sytarix.gamesdk.entity.PluginGrayUpdateConfigBean;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.PluginVersionBean;

import protocol.AppInfoProvider;
import protocol.PluginUpdateActionProtocol;
import protocol.ServiceLocator;

public final class PluginUpdateActionProvider implements PluginUpdateActionProtocol {

    /**
     * Applied after pluginVersion in buildUpdateAction, so when it has a config its banner
     * settings replace the version's banner settings.
     */
    public PluginGrayUpdateBean grayUpdateBean;
    @Deprecated
    public PluginVersionBean pluginVersion;
    /**
     * Created on the first build and never replaced; anyone holding an earlier return value sees
     * later resets and patches.
     */
    public PluginUpdateAction updateAction;
    public String tag = PluginLogTag.buildTag("GetPluginUpdateAction");

    /**
     * Until updateTask runs, a build reports a null task id and "-1" for both versions.
     */
    public String taskId = null;

    public int oldVersion = -1;
    public int newVersion = -1;

    @Override
    public void updatePluginVersion(PluginVersionBean bean) {
        // A null bean is rejected before any state changes, so the previous version stays in use.
        if (bean == null) {
            Log.e(tag, "updatePluginVersion: pluginVersionBean cannot be null");
            return;
        }
        GsonUtils.toJSONString(bean);
        Logger.trace();
        this.pluginVersion = bean;
        // Patches banner fields on an existing action only; this can overwrite banner values that
        // an earlier gray config had set, which a rebuild would restore.
        if (updateAction != null) {
            updateAction.setBannerStatus(bean.getBannerStatus());
            updateAction.setBannerDay(pluginVersion.getBannerDay());
            updateAction.setBannerNum(pluginVersion.getBannerNum());
            updateAction.setBannerMsg(pluginVersion.getBannerMsg());
        }
    }

    @Override
    public PluginUpdateAction buildUpdateAction(Application application) {
        if (updateAction == null) {
            updateAction = new PluginUpdateAction();
        }
        // Resetting first keeps values from an earlier build out of fields this build leaves
        // unset, for example when no version bean or store is available.
        updateAction.resetAllState();

        updateAction.setEquipment(Build.BRAND);
        updateAction.setModel(Build.MODEL);
        updateAction.setAndroidVersion(Build.VERSION.RELEASE);
        updateAction.setHardware(Build.HARDWARE);

        updateAction.setTaskId(taskId);
        // Versions are sent as text, so oldVersion 12 and newVersion 13 become "12" and "13".
        updateAction.setOldVersion(String.valueOf(oldVersion));
        updateAction.setVersion(String.valueOf(newVersion));

        //update information
        if (this.pluginVersion != null) {
            updateAction.setBannerStatus(this.pluginVersion.getBannerStatus());
            updateAction.setBannerDay(pluginVersion.getBannerDay());
            updateAction.setBannerNum(pluginVersion.getBannerNum());
            updateAction.setBannerMsg(pluginVersion.getBannerMsg());
        } else {
            // Without a version bean the banner fields keep their reset values unless the gray
            // config below sets them.
            Log.e(tag, "------没有调用updatePluginVersionBean()！！！------");
        }

        //gray update config info
        if (this.grayUpdateBean != null) {
            updateAction.setRegionName(grayUpdateBean.getRegionName());
            PluginGrayUpdateConfigBean config = grayUpdateBean.getConfig();
            // The region name is copied even without a config; label, banner and update type
            // fields need one.
            if (config != null) {
                updateAction.setGrayLabel(config.getGray_label());
                updateAction.setBannerStatus(config.getBanner_status());
                updateAction.setBannerDay(config.getBanner_day());
                updateAction.setBannerNum(config.getBanner_num());
                updateAction.setBannerMsg(config.getBanner_msg());
                updateAction.setUpdateType(config.getUpdate_type());
            }
        }

        AppInfoProvider provider = ServiceLocator.getService(AppInfoProvider.class);
        if (provider != null) {
            String app_packagename = provider.getString(application, "app_packagename");
            String app_device_id = provider.getString(application, "app_device_id");
            String app_environment = provider.getString(application, "app_environment");
            String _userId = provider.getString(application, "userId");
            // The tenant id comes from WLCGGameService, yet it is only set on the action when the
            // store is available.
            String _tenantId = WLCGGameService.getInstance().getTenantKey();

            updateAction.setAppPackName(app_packagename);
            updateAction.setDeviceId(app_device_id);
            updateAction.setAppEnv(app_environment);
            updateAction.setUserId(_userId);
            updateAction.setTenantId(_tenantId);
        } else {
            Log.w(tag, "WLCGStoreProtocol is null!!!");
        }

        return updateAction;
    }

    @Override
    public void updateGrayConfig(PluginGrayUpdateBean bean) {
        // The bean is stored without a null check; a null value makes later builds skip the gray
        // config block.
        grayUpdateBean = bean;
        GsonUtils.toJSONString(grayUpdateBean);
        Logger.trace();
        if (updateAction != null) {
            updateAction.setRegionName(grayUpdateBean.getRegionName());
            PluginGrayUpdateConfigBean config = grayUpdateBean.getConfig();
            if (config != null) {
                updateAction.setGrayLabel(config.getGray_label());
                updateAction.setBannerStatus(config.getBanner_status());
                updateAction.setBannerDay(config.getBanner_day());
                updateAction.setBannerNum(config.getBanner_num());
                updateAction.setBannerMsg(config.getBanner_msg());
                updateAction.setUpdateType(config.getUpdate_type());
            }
        }
    }

    @Override
    public void updateTask(String newTaskId, int oldVersion, int newVersion) {
        // Stored for future builds and also applied to an existing action, so a report sent before
        // the next build already carries the new task and versions.
        this.taskId = newTaskId;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        Logger.info(tag, "taskId is [" + taskId + "],oldVerison is [" + oldVersion +"],newVersion is [" + newVersion+ "]");

        if (updateAction != null) {
            updateAction.setTaskId(taskId);
            updateAction.setOldVersion(String.valueOf(oldVersion));
            updateAction.setVersion(String.valueOf(newVersion));
        }
    }
}
