/*
 * Converts dp values to pixels and reports the notch rectangle and the full screen size. dp2px
 * uses the system display metrics rather than a context's. The size getters use getRealMetrics, so
 * they include areas such as the navigation bar.
 */
package app.display

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.landaren.zennorio.commonlib.utils.LiuHaiScreenUtils

object DisplayUtils {

    fun Number.dp2px(): Int {
        // The float result is truncated toward zero: at density 2.75, 10.dp2px() gives 27.5, which
        // becomes 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * 获取刘海尺寸
     */
    fun getNotchRect(activity: Activity): Rect? {
        return LiuHaiScreenUtils.getNotchRect(activity)
    }

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // Real metrics cover the whole physical display, not just the app window, so the result
        // does not shrink for system bars or split screen.
        wm.defaultDisplay.getRealMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * 获取宽度
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(outMetrics)
        return outMetrics.widthPixels
    }

}
