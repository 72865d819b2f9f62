/*
 * Contract through which the consume-list presenter sends items and page-status strings to its
 * view, and the load request it receives.
 */
package consume

import app.page.lifecycle.PageDataRefresher
import app.page.lifecycle.ValueHolder
import com.landaren.zennorio.interfaces.pay.http.entity.ConsumeItem

interface ConsumeListContract : PageDataRefresher<ConsumeItem> {
    /**
     * 加载行为
     */
    class ConsumeLoadAction(loadMore: Boolean, val tabType: String) : ValueHolder {
        private val mLoadMore: Boolean = loadMore
        fun isLoadMore() = mLoadMore
    }
}
