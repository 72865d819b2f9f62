/*
 * Queued call that passes the container SDK version name to the crash catcher after install; it
 * runs with priority 20 in the delayed-task ordering.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetContainerSdkVerNameTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String containerSdkVerName;

    public SetContainerSdkVerNameTask(CrashCatchPlugin plugin, String methodName, String containerSdkVerName) {
        super(methodName, 20);
        this.plugin = plugin;
        this.containerSdkVerName = containerSdkVerName;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setContainerSdkVerName(containerSdkVerName);
    }
}
