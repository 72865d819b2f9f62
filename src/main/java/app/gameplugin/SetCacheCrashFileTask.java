/*
 * Queued call that passes the cache-crash-file flag to the crash catcher once it is installed; it
 * uses DelayTask's default priority, since none is given.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetCacheCrashFileTask extends DelayTask{
    public final CrashCatchPlugin plugin;
    public final boolean cacheCrashFile;

    public SetCacheCrashFileTask(CrashCatchPlugin plugin, String methodName, boolean cacheCrashFile) {
        super(methodName);
        this.plugin = plugin;
        this.cacheCrashFile = cacheCrashFile;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setCacheCrashFile(cacheCrashFile);
    }
}
