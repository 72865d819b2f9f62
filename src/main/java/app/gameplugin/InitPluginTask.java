/*
 * Queued call that initializes the crash catcher with the plugin's Application; it passes priority
 * -10 to DelayTask, unlike the setter tasks.
 */
package app.gameplugin;

import task.DelayTask;

public final class InitPluginTask extends DelayTask {
    public final CrashCatchPlugin plugin;

    public InitPluginTask(CrashCatchPlugin plugin, String methodName) {
        super(methodName, -10);
        this.plugin = plugin;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).init(CrashCatchPlugin.getAgilePlugin(plugin).getApplication());
    }
}
