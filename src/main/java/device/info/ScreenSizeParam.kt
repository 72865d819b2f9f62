/*
 * Fills DisplayMetrics from the window manager's default display and returns its pixel width and
 * height joined by "x". A 1080 by 2340 display, for example, gives "1080x2340", which is stored
 * under screenSize.
 */
package device.info

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

internal class ScreenSizeParam : (Context) -> Any {
    override fun invoke(context: Context): String {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        val width = metrics.widthPixels
        val height = metrics.heightPixels

        return "${width}x$height"
    }

    companion object {
        val instance = ScreenSizeParam()
    }
}
