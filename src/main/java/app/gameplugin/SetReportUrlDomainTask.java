/*
 * Queued call that passes the report URL domain to the crash catcher after install; it runs with
 * priority 20 in the delayed-task ordering.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetReportUrlDomainTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String reportUrlDomain;

    public SetReportUrlDomainTask(CrashCatchPlugin plugin, String methodName, String reportUrlDomain) {
        super(methodName, 20);
        this.plugin = plugin;
        this.reportUrlDomain = reportUrlDomain;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setReportUrlDomain(reportUrlDomain);
    }
}
