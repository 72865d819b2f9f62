/*
 * Logs plugin installation outcomes reported through the init listener. Failure goes to the
 * Android error log, while success and suspension go to info. Each outcome is followed by the
 * whole result serialized to JSON.
 */
package download;

import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

import api.PluginInitListener;
import model.InstallResult;

/**
 * 安装插件的log记录
 */
public class PluginInstallLogger implements PluginInitListener {

    public static final String TAG = PluginLogTag.buildTag("AliPILis");

    @Override
    public void onInitFailure(InstallResult result) {
        Log.e(TAG, "plugin install fail\uff1apluginName\uff1a" + result.pluginName);
        Logger.logWithLevel(TAG, DeviceUtils2.toJsonSafe(result));
    }

    @Override
    public void onInitSuccess(InstallResult result) {
        Logger.info(TAG, "plugin install Success\uff1apluginName\uff1a" + result.pluginName);
        Logger.logWithLevel(TAG, DeviceUtils2.toJsonSafe(result));
    }

    @Override
    public void onInitSuspend(InstallResult result) {
        Logger.info(TAG, "plugin install Suspend\uff1a" + result.pluginName);
        Logger.logWithLevel(TAG, DeviceUtils2.toJsonSafe(result));
    }
}
