package loadmore

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapters.QueueNewsAdapter
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction

/**
 * Wraps a list adapter and adds the load-more footer as the last row. The rows live in datas: each
 * notifyDataSetChanged first hands them to the inner adapter through syncData. Scrolling near the
 * end runs the load-more action while the status is READY; the page moves the status through
 * LOADING, READY and NO_MORE as its requests start and end.
 */
class LoadMoreAdapter<T>(
    val inner: QueueNewsAdapter<T>,
    private val syncData: (QueueNewsAdapter<T>, List<T>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ISoraLoadMoreAction {

    val datas: MutableList<T> = mutableListOf()

    private var footer: LoadMoreView? = null
    private var loadStatus = ISoraLoadMoreAction.Status.READY
    private var statusListener: ((ISoraLoadMoreAction.Status) -> Unit)? = null
    private var onLoadMoreAction: (() -> Unit)? = null
    private var loadMoreEnabled = true
    private var loadingEnabled = true
    private var threshold = 0
    private var scrollHelper: ScrollLoadMoreHelper? = null

    init {
        // Registered before any RecyclerView observer, so the inner adapter holds the new rows
        // before the list lays them out.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                syncData(inner, datas)
            }
        })
    }

    fun setOnLoadMoreAction(action: () -> Unit) {
        onLoadMoreAction = action
    }

    fun setLoadMoreStatus(status: ISoraLoadMoreAction.Status) {
        setStatus(status)
    }

    override fun getFooterView(): LoadMoreView? = footer

    override fun setFooterView(footerView: LoadMoreView) {
        footer = footerView
        footerView.setStatus(loadStatus)
        footerView.setLoadMoreEnabled(loadMoreEnabled)
    }

    override fun setRetryAction(retryAction: () -> Unit) {
        footer?.setRetryAction { retryAction() }
    }

    override fun setStatusListener(listener: (ISoraLoadMoreAction.Status) -> Unit) {
        statusListener = listener
    }

    override fun setStatus(status: ISoraLoadMoreAction.Status) {
        loadStatus = status
        // With loading turned off, the footer never shows the loading row.
        if (status != ISoraLoadMoreAction.Status.LOADING || loadingEnabled) {
            footer?.setStatus(status)
        }
        statusListener?.invoke(status)
    }

    override fun getStatus(): ISoraLoadMoreAction.Status = loadStatus

    override fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
        footer?.setLoadMoreEnabled(enabled)
    }

    override fun setLoadMoreThreshold(threshold: Int) {
        this.threshold = threshold
        scrollHelper?.setThreshold(threshold)
    }

    override fun setLoadingEnabled(enabled: Boolean) {
        loadingEnabled = enabled
    }

    override fun loadMore() {
        if (canLoadMore()) {
            onLoadMoreAction?.invoke()
        }
    }

    override fun canLoadMore(): Boolean =
        loadMoreEnabled && onLoadMoreAction != null && loadStatus == ISoraLoadMoreAction.Status.READY

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        inner.onAttachedToRecyclerView(recyclerView)
        val helper = ScrollLoadMoreHelper(recyclerView) { canLoadMore() }
        scrollHelper = helper
        helper
            .setThreshold(threshold)
            .setOnLoadMoreListener { loadMore() }
    }

    private fun hasFooter() = footer != null

    override fun getItemCount(): Int = inner.itemCount + if (hasFooter()) 1 else 0

    override fun getItemViewType(position: Int): Int {
        return if (hasFooter() && position == inner.itemCount) FOOTER_VIEW_TYPE
        else inner.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val footerView = footer
        if (viewType == FOOTER_VIEW_TYPE && footerView != null) {
            return object : RecyclerView.ViewHolder(footerView.createView(parent.context)) {}
        }
        return inner.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == FOOTER_VIEW_TYPE) return
        inner.onBindViewHolder(holder, position)
    }

    companion object {
        private const val FOOTER_VIEW_TYPE = Int.MIN_VALUE
    }
}
