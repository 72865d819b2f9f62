/*
 * Queued call that passes the first game screen time, a long value, to the crash catcher after
 * install; no priority is given, so DelayTask's default applies.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetFirstGameScreenTimeTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final long firstGameScreenTime;

    public SetFirstGameScreenTimeTask(CrashCatchPlugin plugin, String methodName, long firstGameScreenTime) {
        super(methodName);
        this.plugin = plugin;
        this.firstGameScreenTime = firstGameScreenTime;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setFirstGameScreenTime(firstGameScreenTime);
    }
}
