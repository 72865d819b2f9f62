/*
 * Queued call that passes the game SDK version name to the crash catcher after install;
 * DelayTask's default priority applies, since none is given here.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetGameSdkVerNameTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String gameSdkVerName;

    public SetGameSdkVerNameTask(CrashCatchPlugin plugin, String methodName, String gameSdkVerName) {
        super(methodName);
        this.plugin = plugin;
        this.gameSdkVerName = gameSdkVerName;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setGameSdkVerName(gameSdkVerName);
    }
}
