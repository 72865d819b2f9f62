/*
 * Keeps an activity's content view sized to the part of the window that stays visible, so its
 * layout shrinks when something such as a soft keyboard covers the lower part of the screen.
 * Calling start builds an instance whose init registers a global layout listener. On every layout
 * pass that listener first records the content view's initial height, then compares the visible
 * frame height with the root view height and rewrites the content's layout params.
 */
package app.bridge2

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class ContentResizer private constructor(private val activity: Activity) {

    public companion object Starter {
        /**
         * Creating the instance is enough: the listener closure keeps it reachable, so the caller
         * keeps no reference.
         */
        public fun start(activity: Activity) {
            ContentResizer(activity)
        }

    }

    private val contentView: View
    /**
     * Starts at 0, so the first non-zero visible height is always applied.
     */
    private var previousHeight = 0
    private var originalHeight = 0
    /**
     * Stays true until the first layout callback has copied the content view's height into
     * originalHeight.
     */
    private var needsLayout = true
    private val contentParams: FrameLayout.LayoutParams
    private val statusBarHeight: Int

    init {
        statusBarHeight =
            activity.resources.getDimensionPixelSize(
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            )
        // Throws if the content frame is missing; its first child is the view that gets resized.
        val content = activity.findViewById<FrameLayout>(android.R.id.content)!!
        contentView = content.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (needsLayout) {
                    originalHeight = contentView.height
                    needsLayout = false
                }
                adjustContentHeight()
            }
        })
        contentParams = contentView.layoutParams as FrameLayout.LayoutParams
    }


    private fun getVisibleFrameHeight(): Int {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    private fun adjustContentHeight() {
        val h = getVisibleFrameHeight()
        if (h != previousHeight) {
            val screenHeight = contentView.rootView.height
            val heightDifference = screenHeight - h
            // Example: root height 2000 and visible height 1100 give a difference of 900, which is
            // above 500, so the height becomes 1100 (plus the status bar on KitKat and later).
            // Visible 1900 gives a difference of 100, so originalHeight is restored.
            if (heightDifference > screenHeight / 4) { //键盘打开了
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = screenHeight - heightDifference + statusBarHeight
                } else {
                    contentParams.height = screenHeight - heightDifference
                }
            } else {
                contentParams.height = originalHeight
            }
            // The new layout fires the listener again, and previousHeight keeps it from reapplying
            // the same height.
            contentView.requestLayout()
            previousHeight = h
        }
    }
}
