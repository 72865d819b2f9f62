/*
 * Queued call that passes the tenant id to the crash catcher once installed; it runs with priority
 * 20 in the delayed-task ordering.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetTenantIdTask extends DelayTask{
    public final CrashCatchPlugin plugin;
    public final String tenantId;

    public SetTenantIdTask(CrashCatchPlugin plugin, String methodName, String tenantId) {
        super(methodName, 20);
        this.plugin = plugin;
        this.tenantId = tenantId;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setTenantId(tenantId);
    }
}
