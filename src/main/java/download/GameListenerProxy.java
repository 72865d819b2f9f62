/*
 * Wraps a game listener and forwards every callback to it unchanged, skipping the call when no
 * listener is set. startGameScreen does extra work first. It stamps the current time as the first
 * game screen time on the crash-catch plugin, or queues a task carrying that time when the plugin
 * has no crash catcher yet, and only then forwards. The wrapped listener sits in a public field,
 * so it can be swapped or cleared after construction.
 */
package download;

import com.sytarix.bridge.crashsdk.ICrashCatch;
import com.sytarix.bridge.listener.WLCGGameListener;

import app.gameplugin.CrashCatchPlugin;
import app.gameplugin.SetFirstGameScreenTimeTask;

public final class GameListenerProxy implements WLCGGameListener {

    /**
     * May be null; each forwarding method checks it, so with no listener the proxy does nothing
     * except the crash-catch timing in startGameScreen.
     */
    public WLCGGameListener gameListener;

    public GameListenerProxy(WLCGGameListener gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public final void OnGamePadVibration(int type, int freq, int timeLen) {
        if (gameListener != null) {
            gameListener.OnGamePadVibration(type, freq, timeLen);
        }
    }

    @Override
    public final void extraMessage(String message) {
        if (gameListener != null) {
            gameListener.extraMessage(message);
        }
    }

    @Override
    public final void onCursorData(int x, String data, int result) {
        if (gameListener != null) {
            gameListener.onCursorData(x, data, result);
        }
    }

    @Override
    public final void onCursorPos(int x, int y) {
        if (gameListener != null) {
            gameListener.onCursorPos(x, y);
        }
    }

    @Override
    public final void onGameData(byte[] data) {
        if (gameListener != null) {
            gameListener.onGameData(data);
        }
    }

    @Override
    public final void onServerMessage(String[] data) {
        if (gameListener != null) {
            gameListener.onServerMessage(data);
        }
    }

    @Override
    public final void showConfigView() {
        if (gameListener != null) {
            gameListener.showConfigView();
        }
    }

    @Override
    public final void showGameStatisticsData(String data) {
        if (gameListener != null) {
            gameListener.showGameStatisticsData(data);
        }
    }

    @Override
    public final void startGameError(int err, String errTip, String info) {
        if (gameListener != null) {
            gameListener.startGameError(err, errTip, info);
        }
    }

    @Override
    public final void startGameInfo(int num, String content) {
        if (gameListener != null) {
            gameListener.startGameInfo(num, content);
        }
    }

    /**
     * Records the first game screen time, or queues it while the crash catcher is not yet available.
     */
    @Override
    public final void startGameScreen() {
        CrashCatchPlugin crashCatchPlugin = CrashCatchPlugin.getInstance();
        // Read before forwarding, so the recorded time excludes whatever the wrapped listener does
        // in its own startGameScreen.
        long currentTimeMillis = System.currentTimeMillis();
        ICrashCatch crashCatch = crashCatchPlugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setFirstGameScreenTime(currentTimeMillis);
        } else {
            // The task carries the captured time, so when it runs it records when the screen
            // appeared rather than when the crash catcher became available.
            crashCatchPlugin.addDelayTask(new SetFirstGameScreenTimeTask(crashCatchPlugin, "setFirstGameScreenTime", currentTimeMillis));
        }
        if (gameListener != null) {
            gameListener.startGameScreen();
        }
    }

    @Override
    public final void videoCodecError(String toastMsg) {
        if (gameListener != null) {
            gameListener.videoCodecError(toastMsg);
        }
    }
}
