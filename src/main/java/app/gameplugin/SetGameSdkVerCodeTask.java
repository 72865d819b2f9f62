/*
 * Queued call that passes the game SDK version code to the crash catcher after install;
 * DelayTask's default priority applies, since none is given here.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetGameSdkVerCodeTask extends DelayTask {
    public final CrashCatchPlugin plugin;
    public final String gameSdkVerCode;

    public SetGameSdkVerCodeTask(CrashCatchPlugin plugin, String methodName, String gameSdkVerCode) {
        super(methodName);
        this.plugin = plugin;
        this.gameSdkVerCode = gameSdkVerCode;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setGameSdkVerCode(gameSdkVerCode);
    }
}
