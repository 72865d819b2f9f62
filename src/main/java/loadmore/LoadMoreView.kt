package loadmore

import android.content.Context
import android.view.View
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction

/**
 * Contract for a list footer whose display follows the status it is given.
 */
interface LoadMoreView {
    /**
     * Get load more status
     */
    fun getStatus(): ISoraLoadMoreAction.Status

    /**
     * Set load more status
     */
    fun setStatus(status: ISoraLoadMoreAction.Status)

    /**
     * Set the action invoked when retrying load more
     */
    fun setRetryAction(action: (ISoraLoadMoreAction.Status) -> Unit)

    /**
     * Set whether load more is enabled.
     */
    fun setLoadMoreEnabled(enable: Boolean)

    /**
     * Get load more view when create ViewHolder
     */
    fun createView(context: Context): View
}
