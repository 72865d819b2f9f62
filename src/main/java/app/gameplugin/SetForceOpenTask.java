/*
 * Queued call that passes the force-open flag to the crash catcher after install; it gives
 * DelayTask priority 20 when it is queued for the drain.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetForceOpenTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final boolean forceOpen;

    public SetForceOpenTask(CrashCatchPlugin plugin, String methodName, boolean forceOpen) {
        super(methodName, 20);
        this.plugin = plugin;
        this.forceOpen = forceOpen;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setForceOpen(forceOpen);
    }
}
