/*
 * Adds horizontal pixel gaps around RecyclerView items.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Position 0 gets no left gap, while every item gets a right one, so neighbours sit 2 ×
        // space apart.
        if (parent.getChildAdapterPosition(view) != 0)
            outRect.left = space
        outRect.right = space
    }
}
