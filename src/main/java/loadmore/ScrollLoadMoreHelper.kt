/*
 * Watches a RecyclerView for downward scrolling and calls a load-more listener once the last
 * visible item nears the end, provided canLoadMore returns true. Both setters return the helper
 * for chaining. threshold is read on each scroll event, so setting it after the listener still
 * takes effect. Each setOnLoadMoreListener call adds another scroll listener.
 */
package loadmore

import androidx.recyclerview.widget.RecyclerView

class ScrollLoadMoreHelper(
    val recyclerView: RecyclerView,
    private val canLoadMore: () -> Boolean
) {
    /**
     * Extra items of look-ahead before the end; at zero, triggering starts at the second-to-last
     * position.
     */
    private var threshold = 0

    fun setOnLoadMoreListener(listener: ()->Unit): ScrollLoadMoreHelper {
        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val adapter = recyclerView.adapter
                val layoutManager = recyclerView.layoutManager
                if (adapter == null || layoutManager == null) {
                    return
                }

                val totalItemCount = adapter.itemCount
                val lastVisibleItemPosition: Int = LayoutManagerHelper.findLastVisiblePosition(layoutManager)
                // Check whether scrolling down has reached the end of the list.
                if (dy > 0 && totalItemCount != 0 && lastVisibleItemPosition >= totalItemCount - 2 - threshold) {
                    if (canLoadMore()) {
                        listener()
                    }
                }
            }
        })
        return this
    }

    fun setThreshold(num: Int): ScrollLoadMoreHelper {
        threshold = num
        return this
    }
}
