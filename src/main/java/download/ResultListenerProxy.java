/*
 * Error and success both forward to the wrapped listener when one is set, then call notifyNodeEnd
 * on the crash-catch plugin even if the listener is null.
 */
package download;

import com.sytarix.bridge.listener.WLCGResultListener;

import app.gameplugin.CrashCatchPlugin;

/**
 * Forwards results to the wrapped listener, then notifies the crash catcher.
 */
public final class ResultListenerProxy implements WLCGResultListener {

    public WLCGResultListener resultListener;

    public ResultListenerProxy(WLCGResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public final void error(int errorCode, String describe) {
        if (resultListener != null) {
            resultListener.error(errorCode, describe);
        }
        // Runs after forwarding, so if the wrapped listener throws, the node end is never
        // signalled.
        CrashCatchPlugin.getInstance().notifyNodeEnd();
    }

    @Override
    public final void succes(String value) {
        if (resultListener != null) {
            resultListener.succes(value);
        }
        CrashCatchPlugin.getInstance().notifyNodeEnd();
    }
}
