/*
 * Maps a RecyclerView LayoutManager to one of three supported kinds and reads its first or last
 * visible adapter position. getLayoutType classifies the manager, and the two find methods then
 * cast according to that kind. Staggered grids report one position per span, and the helper takes
 * the smallest or largest of them. Any other manager makes getLayoutType throw, so both public
 * lookups fail the same way.
 */
package loadmore

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class LayoutManagerHelper {
    companion object {
        /**
         * Find first or last position of StaggeredGridLayoutManager.
         */
        fun findStaggeredPosition(
            layoutManager: RecyclerView.LayoutManager,
            findFirst: Boolean
        ): Int {
            // Casts unconditionally, so passing anything other than a StaggeredGridLayoutManager
            // raises ClassCastException.
            val staggeredGridLayoutManager = layoutManager as StaggeredGridLayoutManager
            val into = IntArray(staggeredGridLayoutManager.spanCount)
            var position = 0
            // Each span reports its own position; with three spans giving last positions 7, 9, 8,
            // sorting yields 7, 8, 9 and the result is 9, while first positions 0, 2, 1 give 0.
            if (findFirst) {
                staggeredGridLayoutManager.findFirstVisibleItemPositions(into)
                into.sort()
                position = into[0]
            } else {
                staggeredGridLayoutManager.findLastVisibleItemPositions(into)
                into.sort()
                position = into[into.size - 1]
            }
            return position
        }

        /**
         * Find first visible position of LayoutManager.
         */
        fun findFirstVisiblePosition(layoutManager: RecyclerView.LayoutManager): Int {
            return when (getLayoutType(layoutManager)) {
                // GridLayoutManager extends LinearLayoutManager, so one cast serves both kinds.
                LayoutType.LINEAR, LayoutType.GRID -> (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                LayoutType.STAGGERED_GRID -> findStaggeredPosition(layoutManager, true)
            }
        }

        /**
         * Find last visible position of LayoutManager.
         */
        fun findLastVisiblePosition(layoutManager: RecyclerView.LayoutManager): Int {
            return when (getLayoutType(layoutManager)) {
                LayoutType.LINEAR, LayoutType.GRID -> (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                LayoutType.STAGGERED_GRID -> findStaggeredPosition(layoutManager, false)
            }
        }

        /**
         * Get the type of supported LayoutManager.
         */
        fun getLayoutType(layoutManager: RecyclerView.LayoutManager): LayoutType {
            return when {
                // Grid must be tested before linear: a GridLayoutManager is also a
                // LinearLayoutManager, so reversing the order would classify grids as LINEAR.
                layoutManager is GridLayoutManager -> LayoutType.GRID
                layoutManager is LinearLayoutManager -> LayoutType.LINEAR
                layoutManager is StaggeredGridLayoutManager -> LayoutType.STAGGERED_GRID
                else -> throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
            }
        }
    }

    /**
     * Each find method's when covers every value here, so adding a kind means extending those
     * branches.
     */
    enum class LayoutType {
        LINEAR, GRID, STAGGERED_GRID
    }
}
