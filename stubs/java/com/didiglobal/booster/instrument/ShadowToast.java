package com.didiglobal.booster.instrument;

import android.widget.Toast;

/**
 * Stand-in for the Booster instrument class (not served by Maven Central): the real one guards
 * Toast.show against a window-token crash of Android 7.1; here the toast is simply shown.
 */
public final class ShadowToast {
    private ShadowToast() {
    }

    public static void show(Toast toast) {
        toast.show();
    }
}
