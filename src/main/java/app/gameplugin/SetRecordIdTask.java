/*
 * Queued call that passes the record id to the crash catcher once installed; DelayTask's default
 * priority applies, since none is given here.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetRecordIdTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String recordId;

    public SetRecordIdTask(CrashCatchPlugin plugin, String methodName, String recordId) {
        super(methodName);
        this.plugin = plugin;
        this.recordId = recordId;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setRecordId(recordId);
    }
}
