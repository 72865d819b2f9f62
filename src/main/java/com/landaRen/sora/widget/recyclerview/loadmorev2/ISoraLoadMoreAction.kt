/*
 * Declares the contract for a paging footer controller, which tracks a loading status, exposes
 * retry and status callbacks, and offers switches and a trigger for loading more items.
 */
package com.landaren.sora.widget.recyclerview.loadmorev2

import loadmore.LoadMoreView

interface ISoraLoadMoreAction {

    enum class Status {
        READY,
        LOADING,
        NO_MORE,
        ERROR,
    }

    /**
     * Returns a nullable view, so callers must handle a missing footer.
     */
    fun getFooterView(): LoadMoreView?

    fun setFooterView(footerView: LoadMoreView)

    fun setRetryAction(retryAction: () -> Unit)

    fun setStatusListener(listener: (Status) -> Unit)

    fun setStatus(status: Status)

    fun getStatus(): Status

    fun setLoadMoreEnabled(enabled: Boolean)

    fun setLoadMoreThreshold(threshold: Int)

    fun setLoadingEnabled(enabled: Boolean)

    fun loadMore()

    fun canLoadMore() : Boolean
}
