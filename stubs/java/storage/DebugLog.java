// Stand-in for the hot-fix engine's storage-side log.
package storage;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void warn(String msg) {
        Log.w("selronex", msg);
    }
}
