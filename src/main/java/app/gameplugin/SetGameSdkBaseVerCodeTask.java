/*
 * Queued call that passes the game SDK base version code to the crash catcher after install; no
 * priority is given, so DelayTask's default applies.
 */
package app.gameplugin;

import task.DelayTask;

public final class SetGameSdkBaseVerCodeTask extends DelayTask{
    public final CrashCatchPlugin plugin;
    public final String gameSdkBaseVerCode;

    public SetGameSdkBaseVerCodeTask(CrashCatchPlugin plugin, String methodName, String gameSdkBaseVerCode) {
        super(methodName);
        this.plugin = plugin;
        this.gameSdkBaseVerCode = gameSdkBaseVerCode;
    }

    @Override
    public final void execute() {
        CrashCatchPlugin.getCrashCatch(plugin).setGameSdkBaseVerCode(gameSdkBaseVerCode);
    }
}
