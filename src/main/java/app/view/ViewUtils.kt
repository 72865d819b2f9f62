/*
 * Holds view helpers for setting margins, checking whether a view is covered, and finding an
 * activity's decor and content layouts. Each function first asks the shared m__m director whether
 * its own key and index are redirected. If so, the arguments go to invocationDispatch and the
 * result is cast to the function's return type. Otherwise the local body runs. isViewCovered
 * relies on indexOfViewInParent to decide which siblings to scan at each level.
 */
package app.view

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.zennorio.track.TrackHelper

fun updateMargins(
    group: ViewGroup,
    leftMargin: Int,
    topMargin: Int,
    endMargin: Int,
    bottomMargin: Int
) {
    var RuntimeDirector = m__m
    if (RuntimeDirector != null && RuntimeDirector.isRedirect("-45c0f3ad", 3)) {
        RuntimeDirector.invocationDispatch(
            "-45c0f3ad", 3, null, group, leftMargin, topMargin,
            endMargin, bottomMargin
        )
    } else {
        val mp: ViewGroup.LayoutParams? = group.layoutParams
        // Only MarginLayoutParams are changed and reassigned. Null or other params yield null, so
        // the also block is skipped and the view's layout params stay untouched.
        if (mp is ViewGroup.MarginLayoutParams) {
            mp.apply {
                this.leftMargin = leftMargin
                this.topMargin = topMargin
                this.marginEnd = endMargin
                this.bottomMargin = bottomMargin
            }
        } else {
            null
        }?.also { group.layoutParams = it }
    }
}

// Hotfix hook; when set, calls can be redirected to patched code
@JvmField
var m__m: RuntimeDirector? = null

fun isViewCovered(view: View): Boolean {
    var RuntimeDirector = m__m
    if (RuntimeDirector != null && RuntimeDirector.isRedirect("-45c0f3ad", 4)) {
        return RuntimeDirector.invocationDispatch(
            "-45c0f3ad", 4, null,
            view
        )
                as Boolean
    } else {
        val currentViewRect = Rect()
        val partVisible = view.getGlobalVisibleRect(currentViewRect)
        // Full visibility needs the visible rect to be at least the measured size on both axes.
        // For example, a 100px tall view with only 60px visible counts as covered.
        val totalHeightVisible =
            currentViewRect.bottom - currentViewRect.top >= view.measuredHeight
        val totalWidthVisible =
            currentViewRect.right - currentViewRect.left >= view.measuredWidth
        val totalViewVisible = partVisible && totalHeightVisible && totalWidthVisible
        return if (!totalViewVisible) {
            true
        } else {
            var viewParent = view.getParent()
            var childViewIndex = -1
            var lastView: View = view

            // Climbs the ancestors one level at a time, with lastView tracking the child of parent
            // that leads down to the view.
            while (viewParent is ViewGroup) {
                val parent = viewParent as ViewGroup

                // A non-visible ancestor hides the whole subtree, so the view counts as covered.
                if (parent.visibility != View.VISIBLE) {
                    return true
                }

                // If lastView is somehow not found, childCount comes back and the sibling loop
                // runs zero times.
                childViewIndex = indexOfViewInParent(lastView, parent)

                // Only siblings with a higher index than lastView are tested against the view's
                // own global rect.
                for (index in childViewIndex + 1 until parent.childCount) {
                    val viewRect = Rect()
                    view.getGlobalVisibleRect(viewRect)
                    val otherView: View = parent.getChildAt(index)
                    val otherViewRect = Rect()
                    otherView.getGlobalVisibleRect(otherViewRect)
                    //判断是否重叠
                    if (Rect.intersects(viewRect, otherViewRect)) {
                        return true
                    }
                }

                lastView = parent
                viewParent = parent.getParent()
            }

            // Reaching a parent that is not a ViewGroup without finding any overlap means the view
            // is not covered.
            false
        }
    }
}

// Returns the child count when the view is not a child of the parent
fun indexOfViewInParent(view: View, parent: ViewGroup): Int {
    var RuntimeDirector = m__m
    if (RuntimeDirector != null && RuntimeDirector.isRedirect("-45c0f3ad", 5)) {
        return RuntimeDirector.invocationDispatch(
            "-45c0f3ad", 5, null, view,
            parent
        )
                as Int
    } else {
        var index: Int = 0
        // Compares by identity (!==), so an equal but distinct view is not matched.
        while (index < parent.getChildCount() && parent.getChildAt(index) !== view) {
            index++
        }
        return index
    }
}

fun getCurrentActivity(): Activity? {
    var RuntimeDirector = m__m
    return if (RuntimeDirector != null && RuntimeDirector.isRedirect("-45c0f3ad", 0)) {
        RuntimeDirector.invocationDispatch("-45c0f3ad", 0, null) as Activity?
    } else {
        TrackHelper.getCurrentActivity()
    }
}

fun getDecorLayout(activity: Activity): FrameLayout? {
    var RuntimeDirector = m__m
    if (RuntimeDirector != null && RuntimeDirector.isRedirect("-45c0f3ad", 1)) {
        return RuntimeDirector.invocationDispatch(
            "-45c0f3ad", 1, null, activity)
                as FrameLayout?
    } else {
        return try {
            val window: Window = activity.window
            // The cast throws if the decor view is not a FrameLayout, and the catch turns that
            // into null.
            window.decorView as FrameLayout
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

fun getContentView(activity: Activity): FrameLayout? {
    var RuntimeDirector = m__m
    if (RuntimeDirector != null && RuntimeDirector.isRedirect("-45c0f3ad", 2)) {
        return RuntimeDirector.invocationDispatch(
            "-45c0f3ad", 2, null, activity)
                as FrameLayout?
    } else {
        return try {
            val window: Window = activity.window
            // Looks up the standard content container under the decor view. findViewById gives
            // null if it is absent.
            window.decorView.findViewById<FrameLayout>(android.R.id.content)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
