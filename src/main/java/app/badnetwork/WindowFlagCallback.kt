/*
 * A float-window callback. When the window is shown, it applies the custom font to the cached
 * magnet view and sets or clears FLAG_KEEP_SCREEN_ON according to enqueueTask.isKeepScreenOn().
 * Hiding the window always clears the flag, and dismissal closes the enqueue tip.
 */
package app.badnetwork

import android.view.Window
import android.view.WindowManager
import app.floatwindow.FloatWindowCallback
import app.util4.FontUtil
import app.holder.SdkHolder

class WindowFlagCallback(
    private val floatingConfigBuilder: FloatingConfigBuilder
) : FloatWindowCallback {
    override fun onWindowShown(window: Window?) {
        SdkHolder.getCache()?.magnetView?.let {
            FontUtil.applyCustomFont(it)
        }
        if (floatingConfigBuilder.enqueueTask.isKeepScreenOn()) {
            // Exceptions from changing window flags are printed and swallowed, so a failure never
            // stops the callback.
            try {
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null window makes this a no-op; otherwise the keep-screen-on flag is cleared whatever the
     * task's setting.
     */
    override fun onWindowHidden(window: Window?) {
        try {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss() {
        EnqueueTaskHelper.dismissTip()
    }
}
