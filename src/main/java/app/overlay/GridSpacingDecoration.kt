/*
 * Adds spacing around items of a RecyclerView grid: every item gets a top inset equal to the
 * vertical gap, and the horizontal gap is split between its left and right edges depending on
 * whether the item sits in the first span. Both gaps, the default gap and getItemOffsets itself
 * first ask the shared runtimeDirector whether to hand the call to invocationDispatch, and they
 * return its result instead of running their own body when isRedirect reports true for their id
 * and index.
 */
package app.overlay

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.dp2px
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class GridSpacingDecoration(
    horizontalGap: Int = defaultGap,
    verticalGap: Int = defaultGap
) : RecyclerView.ItemDecoration() {

    val horizontalGap: Int = horizontalGap
        get() {
            val m = runtimeDirector
            if (m != null && m.isRedirect("-fbf76ae", 1)) {
                return m.invocationDispatch("-fbf76ae", 1, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }

    val verticalGap: Int = verticalGap
        get() {
            val m = runtimeDirector
            if (m != null && m.isRedirect("-fbf76ae", 2)) {
                return m.invocationDispatch("-fbf76ae", 2, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val m = runtimeDirector
        if (m != null && m.isRedirect("-fbf76ae", 0)) {
            m.invocationDispatch("-fbf76ae", 0, this, outRect, view, parent, state)
            return
        }
        super.getItemOffsets(outRect, view, parent, state)

        // Requires the RecyclerView to use a GridLayoutManager; with any other layout manager the
        // item's params are of another class and this cast throws ClassCastException.
        val params = view.layoutParams as GridLayoutManager.LayoutParams


        // item top
        outRect.top = verticalGap

        // With a horizontal gap of 10, an item in span 0 gets left 10 and right 5, and any other
        // item gets left 5 and right 10, so in a two-column grid the seam between columns adds up
        // to 5 + 5 = 10, matching the outer edges.
        if (params.spanIndex == 0) { // left
            outRect.left = horizontalGap
            outRect.right = horizontalGap / 2
        } else { // right
            outRect.right = horizontalGap
            outRect.left = horizontalGap / 2
        }
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /**
         * Computed once, when the companion is initialised, from 10f.dp2px(), and used whenever a
         * gap argument is omitted.
         */
        val defaultGap: Int = 10f.dp2px()
            get() {
                val m = runtimeDirector
                if (m != null && m.isRedirect("32ba761a", 0)) {
                    return m.invocationDispatch("32ba761a", 0, this, *EmptyArgs.EMPTY) as Int
                }
                return field
            }
    }
}
