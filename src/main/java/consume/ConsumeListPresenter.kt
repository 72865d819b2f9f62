package consume

import app.cloud.ApiErrorHandler
import app.page.lifecycle.ValueHolder
import app.page.lifecycle.WeakActivityHolder
import app.page.lifecycle.disposeOnDestroy
import app.pay.WalletRepository

/**
 * Loads paged consumption records for a tab and reports progress to the view as status strings. A
 * ConsumeLoadAction picks the repository call and the page number. Subscribing sends a start
 * status. On success the presenter sends an end status, then either an empty status or the items.
 * The `loading` flag drops new actions while a request is in flight.
 */
class ConsumeListPresenter(val view: ConsumeListContract) : WeakActivityHolder() {
    private val repository: WalletRepository = WalletRepository()
    /**
     * Last page that loaded. It changes only in the success handler, so a failed load-more retries
     * the same next page.
     */
    private var page: Int = 1
    private var loading: Boolean = false
    override fun setStatusListener(action: ValueHolder) {
        when (action) {
            is ConsumeListContract.ConsumeLoadAction -> {
                // Overlapping actions are ignored. Both the success and error handlers clear the
                // flag.
                if (loading) return
                loading = true
                //加载更多 判断加载页数
                var pageIndex = if (action.isLoadMore()) page + 1 else 1
                // "FREE_TIME" calls the free-time endpoint with no opType. Any other tabType falls
                // through to coin costs filtered by "DEDUCT".
                var observable = when (action.tabType) {
                    "FREE_TIME" -> repository.loadFreeTimeCosts(page = pageIndex, opType = null)
                    else -> repository.loadCoinCosts(page = pageIndex, opType = "DEDUCT")
                }
                observable.doOnSubscribe {
                    if (action.isLoadMore()) {
                        view.refreshPageStatus("start_load_more")
                    } else {
                        view.refreshPageStatus("start_load_page_data")
                    }
                }.subscribe({
                    loading = false
                    if (action.isLoadMore()) {
                        view.refreshPageStatus("end_load_more")
                    } else {
                        view.refreshPageStatus("end_load_page_data")
                    }
                    // The page advances even when the returned list is empty.
                    page = pageIndex
                    val items = it.data?.list
                    // A null data, null list or empty list all count as empty. That gives
                    // no_more_data on load-more and no_data on refresh.
                    if (items.isNullOrEmpty()) {
                        if (action.isLoadMore()) {
                            view.refreshPageStatus("no_more_data")
                        } else {
                            view.refreshPageStatus("no_data")
                        }
                        return@subscribe
                    }
                    view.refreshDatas(dataList = items.toMutableList(), isLoadMore = action.isLoadMore())
                    // On the server's last page, no_more_data follows the items so the footer can
                    // show the end notice.
                    if (it.data?.isLast == true) {
                        view.refreshPageStatus("no_more_data")
                    }
                }, ApiErrorHandler { _: Int, _: String ->
                    loading = false
                    // The error code and message are discarded, and every failure is reported as
                    // net_error.
                    view.refreshPageStatus("net_error")
                }).disposeOnDestroy(lifeOwner = activity)

            }
        }
    }
}
