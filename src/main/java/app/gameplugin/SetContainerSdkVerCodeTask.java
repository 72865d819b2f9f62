/*
 * Queued call that passes the container SDK version code to the crash catcher after install; it
 * runs with priority 20 in the delayed-task ordering.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetContainerSdkVerCodeTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String containerSdkVerCode;

    public SetContainerSdkVerCodeTask(CrashCatchPlugin plugin, String methodName, String containerSdkVerCode) {
        super(methodName, 20);
        this.plugin = plugin;
        this.containerSdkVerCode = containerSdkVerCode;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setContainerSdkVerCode(containerSdkVerCode);
    }
}
