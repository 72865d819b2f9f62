// Stand-in for the hot-fix engine's debug log.
package debug;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String msg) {
        Log.d("selronex", msg);
    }
}
