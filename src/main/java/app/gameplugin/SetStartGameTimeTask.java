/*
 * Queued call that passes the game start time, a long value, to the crash catcher after install;
 * DelayTask's default priority applies here.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetStartGameTimeTask extends DelayTask{
    public final CrashCatchPlugin plugin;
    public final long startGameTime;

    public SetStartGameTimeTask(CrashCatchPlugin plugin, String methodName, long startGameTime) {
        super(methodName);
        this.plugin = plugin;
        this.startGameTime = startGameTime;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setStartGameTime(startGameTime);
    }
}
