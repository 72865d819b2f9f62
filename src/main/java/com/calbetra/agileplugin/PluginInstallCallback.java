/*
 * Receives the result of a plugin install started by PluginInstallTask. It reads the plugin's
 * state afterwards and notifies that plugin's init listeners on the manager: onInitSuccess and
 * onInitFailure, each with a type 4 event, or onInitSuspend alone. It keeps the manager's failure
 * map current and then asks the manager to schedule an update unless auto-update is disabled.
 */
package com.calbetra.agileplugin;

import app.plugin.LogTagFactory;

import java.util.ArrayList;

import api.PluginInitListener;

import app.plugin.support.Logger;

import event.EventDispatcher;
import event.EventMessage;

import model.InstallResult;

public final class PluginInstallCallback implements AgilePlugin.InstallCallback {

    public final PluginInstallTask task;

    public PluginInstallCallback(final PluginInstallTask task) {
        this.task = task;
    }

    @Override
    public final void onInstallResult(final InstallResult result) {

        try {
            // The branch is chosen from the plugin's state after install, not from fields of
            // result.
            final int installState = task.plugin.getInstallState();
            if (installState == AgilePlugin.STATE_INSTALLED) {
                Logger.info(LogTagFactory.tagFor(task.pluginName),
                        "install plugin success, version: " + task.plugin.getVersionCode() + ", init time: " + result.getInitTime());
                // A success clears any earlier failure record for this plugin.
                task.manager.mInstallFailPluginMaps.remove(task.pluginName);
                if (task.manager.mPluginInitListeners.containsKey(task.pluginName)) {
                    ArrayList<PluginInitListener> initListeners =
                            task.manager.mPluginInitListeners.get(task.pluginName);
                    if (initListeners != null) {
                        for (PluginInitListener initListener : initListeners) {
                            initListener.onInitSuccess(result);
                        }
                    }
                }
                EventDispatcher
                        .dispatch(EventMessage.create(task.pluginName, 4, result));
            } else if (installState == AgilePlugin.STATE_INSTALL_PAUSE) {
                // Pause notifies onInitSuspend only. It sends no event and leaves the failure map
                // unchanged.
                if (task.manager.mPluginInitListeners.containsKey(task.pluginName)) {
                    ArrayList<PluginInitListener> initListeners =
                            task.manager.mPluginInitListeners.get(task.pluginName);
                    if (initListeners != null) {
                        for (PluginInitListener initListener : initListeners) {
                            initListener.onInitSuspend(result);
                        }
                    }
                }
            } else {
                // Every state other than installed or paused is recorded as a failure, replacing
                // any earlier entry for this name.
                task.manager.mInstallFailPluginMaps.put(task.pluginName, result);

                Logger.error(LogTagFactory.tagFor(task.pluginName),
                        "install plugin fail, error code: " + result.errorCode, result.exception);
                if (task.manager.mPluginInitListeners.containsKey(task.pluginName)) {
                    ArrayList<PluginInitListener> initListeners =
                            task.manager.mPluginInitListeners.get(task.pluginName);
                    if (initListeners != null) {
                        for (PluginInitListener initListener : initListeners) {
                            initListener.onInitFailure(result);
                        }
                    }
                }
                EventDispatcher
                        .dispatch(EventMessage.create(task.pluginName, 4, result));
            }
            // Runs after both success and failure. Only a pause, the global flag or the per-plugin
            // set skips it.
            if (installState != AgilePlugin.STATE_INSTALL_PAUSE
                    && !task.manager.mDisableAutoUpdateAllPlugins
                    && !task.manager.mDisableAutoUpdatePlugins.contains(task.pluginName)) {
                // 插件安装完毕才下载插件新版本
                task.manager.updatePlugin(task.plugin);
            }
        } catch (Exception e) {
            // Swallows everything: a listener that throws stops later listeners and skips update
            // scheduling.
            e.printStackTrace();
        }
    }
}
