// Stand-in for the streaming SDK's console log output (vendor plugin SDK, not rebuilt): android.util.Log.
package logsink;

import android.util.Log;

public class ConsoleLogSink implements LogSink {

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
