/*
 * Footer view for paged lists that shows at most one of a loading, no-more or error indicator for
 * each status. A tap on the error indicator becomes a retry call with the current status. The
 * binding stays null until onCreateView runs, so earlier status changes have no visible effect.
 */
package loadmore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.setOnClick
import app.util.setVisibleOrGone
import databinding.LoadMoreFooterBinding
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction

class LoadMoreFooter : BaseLoadMoreView(){
    var binding: LoadMoreFooterBinding? = null

    /**
     * All three indicators are hidden first so a previous status never leaves one showing. READY
     * shares the loading indicator, and any other status leaves all three hidden.
     */
    override fun onStatusChanged(status: ISoraLoadMoreAction.Status) {
        binding?.loading?.setVisibleOrGone(false)
        binding?.noMore?.setVisibleOrGone(false)
        binding?.error?.setVisibleOrGone(false)
        when (status) {
            ISoraLoadMoreAction.Status.READY,
            ISoraLoadMoreAction.Status.LOADING -> binding?.loading?.setVisibleOrGone(true)
            ISoraLoadMoreAction.Status.NO_MORE -> binding?.noMore?.setVisibleOrGone(true)
            ISoraLoadMoreAction.Status.ERROR -> binding?.error?.setVisibleOrGone(true)
            else -> {}
        }
    }

    override fun onCreateView(context: Context): View {
        // Inflated without a parent, so layout params are set by hand to fill the width and wrap
        // the height.
        binding = LoadMoreFooterBinding.inflate(LayoutInflater.from(context), null, false)
        binding?.root?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding?.error?.setOnClick {
            // A null retryAction makes the tap a no-op.
            retryAction?.invoke(currentStatus)
        }
        return binding!!.root
    }
}
