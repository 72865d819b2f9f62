/*
 * Takes a plugin update instruction through to a result delivered to a listener. startUpdate looks
 * up the installed plugin by name and handles a reset to the base version itself. It sends a
 * two-version rollback to a pre-rollback class, and otherwise gets a local or remote updater from
 * UpdaterFactory, chosen by whether the instruction is a whole-package or a patch update. The
 * report methods turn an outcome into a WLPluginUpdateResult with a fixed status code. The check
 * methods are ordered validation gates that report the first failure and return false.
 */
package com.sytarix.gamesdk.update;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;
import com.sytarix.gamesdk.entity.WLUpdateBase;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PackageUtils;
import app.plugin.support.PluginLogTag;
import downgrade.PreRollbackWithPatch;
import downgrade.PreRollbackWithWhole;
import downgrade.RollbackRegistry;
import download.PatchUpdateListener;
import protocol.ServiceLocator;
import resources.R;
import model.PluginInfo;

import java.io.File;

public final class PluginUpdater {
    public static final String tag = PluginLogTag.buildTag("PUM");

    /**
     * Copies the seven non-deprecated WLUpdateBase fields from a patch update into a new whole
     * update; no other field is set on the result.
     */
    public static WLPluginUpdate toPluginUpdate(WLPatchPluginUpdate update) {
        WLPluginUpdate result = new WLPluginUpdate();
        result.setPluginName(update.getPluginName());
        result.setUpdateType(update.getUpdateType());
        result.setVersionCode(update.getVersionCode());
        result.setTenantKey(update.getTenantKey());
        result.setUpdateNote(update.getUpdateNote());
        result.setForceUpdate(update.isForceUpdate());
        result.setVersionName(update.getVersionName());
        return result;
    }


    public static final void startUpdate(final Application application, final WLUpdateBase update, final PatchUpdateListener listener) {
        Logger.verbose(tag, "start update plugin，update info:");
        Logger.logWithLevel(tag, DeviceUtils2.toJsonSafe(update));

        final String pluginName = update.getPluginName();
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);

        if (plugin == null) {
            String errorMsg = "do not has this plugin:" + pluginName;
            Log.e(tag, errorMsg);
            // plugin is null here, so the failure result carries no from-version, only the target
            // version and error code -3001.
            reportFailure(update, plugin, -3001, errorMsg, listener);
            return;
        }

        // Reset is checked before the subclass dispatch, so it applies to any WLUpdateBase,
        // including types that would otherwise be skipped. The listener is called directly on this
        // path, without the null check the report methods make, so it must not be null.
        if (update.getUpdateType() == WLUpdateBase.UPDATE_TYPE_RESET) {
            Logger.info(tag, "update GamePlugin---->rollback to base version");
            // Status is 233 when resetVersion returns true and 234 otherwise, and the message
            // suffix follows the same split, e.g. "reset to base version fail".
            int status = 233;
            String msg = "success";
            boolean resetVersion = plugin.resetVersion();
            if (!resetVersion) {
                status = 234;
                msg = "fail";
            }
            PluginInfo info = plugin.getPluginInfo();
            WLPluginUpdateResult result = new WLPluginUpdateResult(update.getPluginName(), status);
            result.fromVersionCode = plugin.getVersionCode();
            result.fromVersionName = plugin.getVersionName();
            // The target version comes from the plugin info's version, or "1" when getPluginInfo
            // returns null.
            result.toVersionCode = info == null ? "1" : info.version;
            result.extraMsg = "reset to base version " + msg;
            listener.onUpdateResult(result);
            return;
        }


        // Dispatch goes by the runtime type: whole updates and patch updates each go to a rollback
        // for type 3 and to an updater for every other type.
        if (update instanceof WLPluginUpdate) {
            WLPluginUpdate wUpdate = (WLPluginUpdate) update;
            if (wUpdate.getUpdateType() == WLUpdateBase.UPDATE_TYPE_ROLLBACK_2VERSION) {
                Logger.verbose(tag, "will rollback plugin by PreRollbackWithWhole");
                RollbackRegistry.Holder.init();
                PreRollbackWithWhole rollback = new PreRollbackWithWhole();
                rollback.rollback(plugin, wUpdate, listener);
            } else {
                Logger.verbose(tag, "will update plugin by UpdateWithWhole");
                final UpdateContracts.UpdateMode mode = DeviceUtils2.isStreamUrl(wUpdate.getPluginPath()) ? UpdateContracts.UpdateMode.REMOTE : UpdateContracts.UpdateMode.LOCAL;
                UpdaterFactory.Holder.getInstance();
                UpdateContracts.WholeUpdater updater = UpdaterFactory.createWholeUpdater(mode);
                // The new updater is registered as the GameLifecycle service before update starts,
                // so it can be looked up under that key while the update runs.
                ServiceLocator.register(UpdateContracts.GameLifecycle.class, updater);
                // Passing the PatchUpdateListener where a WLPluginUpdateListener is declared
                // compiles only because the first type is assignable to the second.
                updater.update(application, plugin, wUpdate, listener);
            }
        } else if (update instanceof WLPatchPluginUpdate) {
            WLPatchPluginUpdate wUpdate = (WLPatchPluginUpdate) update;
            if (wUpdate.getUpdateType() == WLUpdateBase.UPDATE_TYPE_ROLLBACK_2VERSION) {
                Logger.verbose(tag, "will rollback plugin by PreRollbackWithPatch");
                RollbackRegistry.Holder.init();
                PreRollbackWithPatch rollback = new PreRollbackWithPatch();
                rollback.rollback(plugin, wUpdate, listener);
            } else {
                Logger.verbose(tag, "will update plugin by UpdateWithPatch");
                final UpdateContracts.UpdateMode mode = DeviceUtils2.isStreamUrl(wUpdate.getPatchPath()) ? UpdateContracts.UpdateMode.REMOTE : UpdateContracts.UpdateMode.LOCAL;
                UpdaterFactory.Holder.getInstance();
                UpdateContracts.PatchUpdater updater = UpdaterFactory.createPatchUpdater(mode);
                ServiceLocator.register(UpdateContracts.GameLifecycle.class, updater);
                updater.update(application, plugin, wUpdate, listener);
            }
        } else {
            // Only a type that is neither a whole nor a patch update, and not a reset, reaches
            // this branch; it is reported as a skip with a localized message.
            final String msg = application.getString(R.string.wlplugin_update_type_not_conformance);
            reportSkip(update, plugin, msg, listener);
        }
    }


    /**
     * Builds a failure result with status 220 and the given error code. The from-version is filled
     * only when a plugin is known. The target version comes from the update, with its code as a
     * decimal string: versionCode 15 gives "15". With a null listener the result is dropped after
     * the log line.
     */
    public static void reportFailure(WLUpdateBase update, AgilePlugin plugin, final int errorCode, final String msg, WLPluginUpdateListener listener) {
        Log.e(tag, "update GamePlugin---->fail:" + msg);

        WLPluginUpdateResult result = new WLPluginUpdateResult(update.getPluginName(), 220);
        if (plugin != null) {
            result.fromVersionName = plugin.getVersionName();
            result.fromVersionCode = plugin.getVersionCode();
        }
        result.toVersionName = update.getVersionName();
        result.toVersionCode = String.valueOf(update.getVersionCode());
        result.errorCode = errorCode;
        result.extraMsg = msg;
        if (null != listener) {
            listener.onUpdateResult(result);
        }
    }

    /**
     * Builds a success result with status 210. plugin must not be null, because its name and
     * version are read unconditionally. The target version is filled only when newPlugin is given,
     * and the update's note is carried along.
     */
    public static void reportSuccess(WLUpdateBase update, AgilePlugin plugin, AgilePlugin newPlugin, WLPluginUpdateListener listener) {
        Log.i(tag, "update GamePlugin---->success：");

        WLPluginUpdateResult result = new WLPluginUpdateResult(plugin.getPluginName(), 210);

        result.fromVersionCode = plugin.getVersionCode();
        result.fromVersionName = plugin.getVersionName();

        if (newPlugin != null) {
            result.toVersionCode = newPlugin.getVersionCode();
            result.toVersionName = newPlugin.getVersionName();
        }

        result.updateNote = update.getUpdateNote();
        result.extraMsg = "update success!";

        if (null != listener) {
            listener.onUpdateResult(result);
        }
    }

    /**
     * Builds a skip result with status 225; apart from the status and the absence of an error
     * code, it fills the same fields as reportFailure.
     */
    public static void reportSkip(WLUpdateBase update, AgilePlugin plugin, final String msg, WLPluginUpdateListener listener) {
        Log.i(tag, "update GamePlugin---->skip this update:" + msg);

        WLPluginUpdateResult result = new WLPluginUpdateResult(update.getPluginName(), 225);
        if (plugin != null) {
            result.fromVersionName = plugin.getVersionName();
            result.fromVersionCode = plugin.getVersionCode();
        }
        result.toVersionName = update.getVersionName();
        result.toVersionCode = String.valueOf(update.getVersionCode());
        result.extraMsg = msg;
        if (null != listener) {
            listener.onUpdateResult(result);
        }
    }


    /**
     * Validates a whole-package file in this order. The file must be accessible (-3002), and the
     * plugin name read from it must equal the update's (-3004, or -3005 if reading it throws).
     * Optionally, the target version must be above the installed one (101). The file's version
     * code must equal the update's (-203), and there must be enough free space (-3006). The first
     * failing check is reported through reportFailure and returns false.
     */
    public static final boolean checkWholeUpdate(Application application, WLPluginUpdate update, AgilePlugin plugin, boolean checkVersion, WLPluginUpdateListener listener) {
        long toVersionCode = update.getVersionCode();
        String pluginName = update.getPluginName();
        final File _file = new File(update.getPluginPath());

        DeviceUtils2.openFilePermission(_file);

        if (!DeviceUtils2.isAccessibleFile(_file)) {
            reportFailure(update, plugin, -3002, application.getString(R.string.wlplugin_pluginfile_not_accessable), listener);
            return false;
        }

        /** 检测更新插件包是否是平台插件，可能出现更新错包问题 */
        try {
            String checkPluginName = DeviceUtils2.getPluginName2(application, _file);
            Logger.info(tag, "update GamePlugin---->get updatePluginFile pluginName success：" + checkPluginName);
            if (!TextUtils.equals(pluginName, checkPluginName)) {
                reportFailure(update, plugin, -3004, application.getString(R.string.wlplugin_plugin_name_not_match), listener);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "getPluginFile pluginName fail：" + DeviceUtils2.getStackTrace(e));
            reportFailure(update, plugin, -3005, application.getString(R.string.wlplugin_is_not_wlcg_plugin), listener);
            return false;
        }

        Logger.info(tag, "will check version=" + checkVersion);
        if (checkVersion) {
            try {
                // An installed version code that does not parse as a long skips this check rather
                // than failing it. With an installed "12", target 12 fails with 101 and target 13
                // passes.
                long ov = Long.parseLong(plugin.getVersionCode());
                if (toVersionCode <= ov) {
                    reportFailure(update, plugin, 101, application.getString(R.string.wlplugin_plugin_version_not_match2), listener);
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(tag, "version code check fail:" + DeviceUtils2.getStackTrace(e));
            }
        }

        // 插件文件中的versionCode须与更新信息一致
        if (!TextUtils.equals(String.valueOf(toVersionCode), String.valueOf(PackageUtils.getAppInstallVersionCode(application, _file)))) {
            // The comparison above is made between decimal strings of the update's version code
            // and the code PackageUtils reads from the file, so a target of 13 against a file
            // reporting 13 passes.
            reportFailure(update, plugin, -203, application.getString(R.string.wlplugin_plugin_version_not_match), listener);
            return false;
        }

        //保守计算：需要4倍插件文件大小的可用空间
        long needSpaceSize = _file.length() << 2;
        // Needed space is the file length shifted left by two, i.e. four times it: a
        // 50,000,000-byte file needs 200,000,000 bytes free on the volume holding that file.
        long availableSize = DeviceUtils2.getAvailableSpace(_file.getAbsolutePath());
        if (needSpaceSize > availableSize) {
            reportFailure(update, plugin, -3006, application.getString(R.string.wlplugin_available_space_not_enough, String.valueOf(needSpaceSize), String.valueOf(availableSize)), listener);
            return false;
        }

        return true;
    }

    /**
     * Validates a patch update in this order: the optional version check as in checkWholeUpdate
     * (101), the installed APK accessible (-3101), the patch file accessible (-3102), the patch
     * MD5 matching (-3103), and enough free space (-3006). plugin must not be null, because its
     * APK path is read even when checkVersion is false.
     */
    public static final boolean checkPatchUpdate(Application application, WLPatchPluginUpdate update, AgilePlugin plugin, boolean checkVersion, WLPluginUpdateListener listener) {

        Logger.info(tag, "will check version=" + checkVersion);
        if (checkVersion) {
            try {
                long ov = Long.parseLong(plugin.getVersionCode());
                if (update.getVersionCode() <= ov) {
                    reportFailure(update, plugin, 101, application.getString(R.string.wlplugin_plugin_version_not_match2), listener);
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(tag, "version code check fail:" + DeviceUtils2.getStackTrace(e));
            }
        }

        final File srcFile = new File(plugin.getApkFilePath());
        DeviceUtils2.openFilePermission(srcFile);
        if (!DeviceUtils2.isAccessibleFile(srcFile)) {
            reportFailure(update, plugin, -3101, application.getString(R.string.wlplugin_access_oldpluginfile_fail), listener);
            return false;
        }

        final File patchFile = new File(update.getPatchPath());
        DeviceUtils2.openFilePermission(patchFile);
        if (!DeviceUtils2.isAccessibleFile(patchFile)) {
            reportFailure(update, plugin, -3102, application.getString(R.string.wlplugin_access_patchfile_fail), listener);
            return false;
        }

        if (!DeviceUtils2.checkFileMd5(patchFile, update.getPatchMD5())) {
            reportFailure(update, plugin, -3103, application.getString(R.string.wlplugin_patchfile_md5_nor_match), listener);
            return false;
        }


        //保守计算：需要（原插件文件+补丁文件）大小4倍的可用空间
        long needSpaceSize = (srcFile.length() + patchFile.length()) << 2;
        // Needed space is four times the combined size of the installed APK and the patch,
        // measured on the patch file's volume: 40,000,000 plus 10,000,000 bytes needs 200,000,000.
        long availableSize = DeviceUtils2.getAvailableSpace(patchFile.getAbsolutePath());
        if (needSpaceSize > availableSize) {
            reportFailure(update, plugin, -3006, application.getString(R.string.wlplugin_available_space_not_enough, String.valueOf(needSpaceSize), String.valueOf(availableSize)), listener);
            return false;
        }

        return true;
    }
}
