/*
 * Kotlin extension helpers for views, contexts and text views: pixel conversion, color and
 * drawable lookup, on-screen and in-window positions, a foreground check, and setting one compound
 * drawable. The position helpers each allocate a new two-element array, and the setDrawable
 * functions share one pattern: resolve the drawable, give it bounds, then install it.
 */
package app.util4

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Rounds to nearest using the system density; for example, 3 at density 2.75 gives 8.25 plus 0.5,
 * which truncates to 8.
 */
fun Int.dp2px(): Int {
    val scale: Float = Resources.getSystem().displayMetrics.density
    return (this * scale + 0.5f).toInt()
}

/**
 * 根据对象获取对应的颜色值
 */
fun View.getColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(context, color)
}

/**
 * 获取媒体文件
 */
fun View.getDrawable(@DrawableRes resId: Int): Drawable? {
    // This resolves through the View's own context, not the ContextCompat path used by getColor
    // above.
    return this.context.getDrawable(resId)
}

/**
 * 获取控件在当前窗口的坐标（返回值包括状态栏的高度）
 */
fun View.getInWindowLocation(): IntArray {
    // Index 0 holds x and index 1 holds y, both filled in by the framework call.
    val location = IntArray(2)
    this.getLocationInWindow(location)
    return location
}

/**
 * 获取控件在当前屏幕上的坐标（返回值包括状态栏的高度）
 */
fun View.getOnScreenLocation(): IntArray {
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    return location
}

fun View.getScreenX(): Int {
    // Each call to getScreenX or getScreenY queries the location again, so reading both costs two
    // lookups.
    return getOnScreenLocation()[0]
}

fun View.getScreenY(): Int {
    return getOnScreenLocation()[1]
}
fun Context.getStatusBarHeight(): Int = ViewDisplayUtils.getStatusBarHeight(this)
val Context.isForeground: Boolean
    get() {
        // Only an Activity that is neither finishing nor destroyed counts; any other Context, such
        // as an application context, is always false.
        return this is Activity && !this.isDestroyed && !this.isFinishing
    }

fun TextView.setDrawableLeft(@DrawableRes resourceId: Int, padding: Int = 0) {
    // This resolves to the View.getDrawable extension above, so a missing drawable simply skips
    // the rest.
    val drawable = getDrawable(resourceId)
    drawable?.run {
        // Inside run, minimumWidth and minimumHeight belong to the drawable; setCompoundDrawables
        // needs explicit bounds, and without them the drawable would not be sized.
        setBounds(0, 0, minimumWidth, minimumHeight)
        // All four slots are set at once, so any drawable already shown on another side is
        // removed.
        this@setDrawableLeft.setCompoundDrawables(drawable, null, null, null)
        this@setDrawableLeft.compoundDrawablePadding = padding
    }

}

fun TextView.setDrawableRight(@DrawableRes resourceId: Int, padding: Int = 0) {
    val drawable = getDrawable(resourceId)
    drawable?.run {
        setBounds(0, 0, minimumWidth, minimumHeight)
        // Passing null for the other three sides clears them, the same as in the other setDrawable
        // functions.
        this@setDrawableRight.setCompoundDrawables(null, null, drawable, null)
        this@setDrawableRight.compoundDrawablePadding = padding
    }
}

fun TextView.setDrawableBottom(@DrawableRes resourceId: Int, padding: Int = 0) {
    val drawable = getDrawable(resourceId)
    drawable?.run {
        setBounds(0, 0, minimumWidth, minimumHeight)
        // The padding applies to the gap between the text and every compound drawable, not just
        // this side.
        this@setDrawableBottom.setCompoundDrawables(null, null, null, drawable)
        this@setDrawableBottom.compoundDrawablePadding = padding
    }
}

fun TextView.setDrawableTop(@DrawableRes resourceId: Int, padding: Int = 0) {
    val drawable = getDrawable(resourceId)
    drawable?.run {
        setBounds(0, 0, minimumWidth, minimumHeight)
        // The label reaches the TextView, because a bare this inside run refers to the drawable.
        this@setDrawableTop.setCompoundDrawables(null, drawable, null, null)
        this@setDrawableTop.compoundDrawablePadding = padding
    }
}
