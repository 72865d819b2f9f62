package ui.magnet

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The floating view the queue shows over other screens. Its first child is the content that
 * MagnetViewHelper looks views up in; tips are placed beside it, on the side away from the
 * screen edge it sits at.
 */
open class MagnetView(context: Context) : FrameLayout(context) {

    val childView: View?
        get() = if (childCount > 0) getChildAt(0) else null

    /** Width and height of the root this view floats in: the bounds a tip must stay inside. */
    val rootPosition: IntArray
        get() {
            val root = (parent as? ViewGroup) ?: rootView
            return intArrayOf(root.width, root.height)
        }

    /** Where a tip goes relative to this view: 0 right, 1 below, 2 left, 3 above. */
    fun tipDirection(): Int {
        val root = rootPosition
        // A view in the left half has its tip on the right, and the other way round.
        return if (x + width / 2f <= root[0] / 2f) 0 else 2
    }

    /**
     * Runs [action] once this view is laid out; with [immediately] it runs at once even before
     * the first layout.
     */
    fun runWhenReady(immediately: Boolean, action: Runnable) {
        if (immediately || (isLaidOut && width > 0)) {
            action.run()
        } else {
            post(action)
        }
    }
}
