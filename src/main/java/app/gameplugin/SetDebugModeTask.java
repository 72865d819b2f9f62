/*
 * Queued call that turns the crash catcher's debug mode on or off after install; it gives
 * DelayTask priority 20 when it is queued.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetDebugModeTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final boolean debugMode;

    public SetDebugModeTask(CrashCatchPlugin plugin, String methodName, boolean debugMode) {
        super(methodName, 20);
        this.plugin = plugin;
        this.debugMode = debugMode;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setDebugMode(debugMode);
    }
}
