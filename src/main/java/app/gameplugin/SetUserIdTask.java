/*
 * Queued call that passes the user id to the crash catcher once installed; DelayTask's default
 * priority applies, since none is given here.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetUserIdTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String userId;

    public SetUserIdTask(CrashCatchPlugin plugin, String methodName, String userId) {
        super(methodName);
        this.plugin = plugin;
        this.userId = userId;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setUserId(userId);
    }
}
