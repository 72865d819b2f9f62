/*
 * Queued per plugin by AgilePluginManager.installPlugin. It registers the caller's init and update
 * listeners first, then installs only if the plugin is waiting, paused or failed. The result goes
 * to a PluginInstallCallback that holds this task.
 */
package com.calbetra.agileplugin;

import com.calbetra.agileplugin.install.InstallMode;

import api.PluginInitListener;

import plugin.upgrade.UpgradeListener;

/**
 * 插件安装任务
 *
 */
public final class PluginInstallTask implements Runnable {

	public final AgilePluginManager manager;
	public final AgilePlugin plugin;
	public final PluginInitListener initListener;
	public final UpgradeListener updateListener;
	public final InstallMode installMode;
	public final String pluginName;

	public PluginInstallTask(final AgilePluginManager manager, final AgilePlugin plugin,
			final PluginInitListener initListener, final UpgradeListener updateListener,
			final InstallMode installMode, final String pluginName) {
		this.manager = manager;
		this.plugin = plugin;
		this.initListener = initListener;
		this.updateListener = updateListener;
		this.installMode = installMode;
		this.pluginName = pluginName;
	}

	@Override
	public final void run() {

		// dispatch=false keeps a failed plugin's listener stored instead of failing it at once,
		// because the reinstall below will report to it.
		manager.addPluginInitListener(plugin.getPluginName(), initListener, false);
        //相同的updateListener，addPluginUpdateListener内部做判断，不可重复添加
		manager.addPluginUpdateListener(plugin.getPluginName(), updateListener);

		// Any other state returns here, so a listener just added receives only the callbacks from
		// addPluginInitListener or a later callback.
		if (plugin.getInstallState() != AgilePlugin.STATE_INSTALL_PAUSE
                && plugin.getInstallState() != AgilePlugin.STATE_INSTALL_FAIL
                && plugin.getInstallState() != AgilePlugin.STATE_WAIT_INSTALL) {
			return;
		}

		// The mode's step value decides how far the install goes.
		plugin.install(installMode.step, new PluginInstallCallback(this));
	}
}
