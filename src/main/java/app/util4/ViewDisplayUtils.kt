/*
 * Helpers for screen metrics, unit conversion, resource lookup and touch hit-testing, all read
 * from the system display metrics captured once when the object is first used. The color and
 * drawable getters return a fallback instead of calling ContextCompat when the context is missing
 * or the id is negative. findTouchedView walks the view tree and uses isTouchInView to compare the
 * event's raw screen point with each leaf's screen bounds.
 */
package app.util4

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

object ViewDisplayUtils {

    /**
     * Taken from the system Resources rather than an app Context, so it reflects the device's own
     * display values and is shared by every method below.
     */
    private val displayMetrics = Resources.getSystem().displayMetrics


    /**
     * 颜色
     */
    fun getColor(context: Context?, colorId: Int): Int {
        // Any id of -1 or lower, or a missing context or resources, yields 0 without a lookup.
        return if (context == null || context.resources == null || colorId <= -1) {
            0
        } else {
            ContextCompat.getColor(context, colorId)
        }
    }

    fun getDrawable(context: Context?, drawableId: Int): Drawable? {

        // The fallback is an empty ColorDrawable, but the normal branch can still return null from
        // ContextCompat, so callers must handle both.
        return if (context == null || context.resources == null || drawableId <= -1) {
            ColorDrawable()
        } else {
            ContextCompat.getDrawable(context, drawableId)
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        // The id is looked up by name in the platform's own package.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }


    /**
     * 获得屏幕高度
     */
    fun getScreenHeight(): Int {
        return displayMetrics?.heightPixels ?: 0
    }

    /**
     * 获得屏幕宽度
     */
    fun getScreenWidth(): Int {
        return displayMetrics?.widthPixels ?: 0
    }

    /**
     * 获取屏幕宽度英寸
     */
    fun getWidthInches(): Float {
        // Width in pixels divided by horizontal dots per inch; for example, 1080 px at 420 xdpi
        // gives about 2.57 inches.
        return getScreenWidth() / displayMetrics.xdpi
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    @Deprecated("")
    fun px2dp(pxValue: Float): Int {
        //根据手机的分辨率从 px(像素) 的单位 转成为 dp
        return ((pxValue / (displayMetrics?.density ?: 1.0f)) + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    @Deprecated("")
    fun sp2px(spValue: Float): Int {
        // Adding 0.5 before truncating rounds to nearest; for example, 14 sp at scaledDensity 2.0
        // gives 28.5, which becomes 28.
        return ((spValue * (displayMetrics?.scaledDensity ?: 1.0f)) + 0.5f).toInt()
    }


    /**
     * 查找被触摸的View
     */
    fun findTouchedView(view: View?, event: MotionEvent?): View? {
        // Either argument being null ends the search with no match.
        if (view == null || event == null) {
            return null
        }
        // Groups are never returned themselves; only leaf views can match, so an empty group
        // yields null.
        if (view is ViewGroup) {
            val childCount = view.childCount
            // Children are searched depth-first in index order, and the first leaf hit wins, even
            // if a later sibling drawn above it also contains the point.
            for (i in 0 until childCount) {
                val childView = view.getChildAt(i)
                val viewTouched = findTouchedView(childView, event)
                if (viewTouched != null) {
                    return viewTouched
                }
            }
        } else if (isTouchInView(view, event)) {
            return view
        }
        return null
    }

    private fun isTouchInView(view: View?, event: MotionEvent?): Boolean {
        if (event == null || view == null) {
            return false
        }

        // Only the leaf's own visibility is checked here; visibility of its ancestors is not.
        if (view.visibility != View.VISIBLE) {
            return false
        }

        // Raw coordinates are screen-relative, matching getLocationOnScreen below, so both sides
        // use the same origin.
        val localX = event.rawX
        val localY = event.rawY

        // The rectangle spans the view's on-screen top-left corner plus its current width and
        // height.
        val targetRect = RectF()
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        targetRect.left = location[0].toFloat()
        targetRect.right = targetRect.left + view.width
        targetRect.top = location[1].toFloat()
        targetRect.bottom = targetRect.top + view.height

        return targetRect.contains(localX, localY)
    }
}
