package loadmore

import android.content.Context
import android.view.View
import app.util.setVisibleOrGone
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction

/**
 * Base of the list footers: subclasses build their view in onCreateView and redraw it in
 * onStatusChanged. The status is kept here, so a status set before the view exists is shown once
 * createView has built it.
 */
abstract class BaseLoadMoreView : LoadMoreView {

    protected var currentStatus: ISoraLoadMoreAction.Status = ISoraLoadMoreAction.Status.READY

    private var retryHandler: ((ISoraLoadMoreAction.Status) -> Unit)? = null

    /**
     * Called with the current status when the footer's retry control is tapped.
     */
    protected val retryAction: ((ISoraLoadMoreAction.Status) -> Unit)?
        get() = retryHandler

    private var loadMoreEnabled = true

    private var view: View? = null

    abstract fun onCreateView(context: Context): View

    abstract fun onStatusChanged(status: ISoraLoadMoreAction.Status)

    override fun getStatus(): ISoraLoadMoreAction.Status = currentStatus

    override fun setStatus(status: ISoraLoadMoreAction.Status) {
        currentStatus = status
        onStatusChanged(status)
    }

    override fun setRetryAction(action: (ISoraLoadMoreAction.Status) -> Unit) {
        retryHandler = action
    }

    /**
     * A disabled footer stays in the list but is hidden.
     */
    override fun setLoadMoreEnabled(enable: Boolean) {
        loadMoreEnabled = enable
        view?.setVisibleOrGone(enable)
    }

    override fun createView(context: Context): View {
        val created = onCreateView(context)
        view = created
        created.setVisibleOrGone(loadMoreEnabled)
        onStatusChanged(currentStatus)
        return created
    }
}
