/*
 * Supplies the footer view for a load-more list and switches its sections as the load status
 * changes. onCreateView inflates the layout and caches five child views in nullable fields.
 * onStatusChanged then shows or hides those views. If onStatusChanged runs before onCreateView,
 * the safe calls make it do nothing. Both methods first check m__m and hand the call to
 * invocationDispatch when a redirect is reported.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.anim.RotateLoadingAnimation
import app.loadmore.LoadMoreFooterBase
import app.res.ResourceUtils
import app.tools.StatusBarHelper
import com.zennorio.paas.R
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.utils.showView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction

class LoadMoreFooter : LoadMoreFooterBase() {
    /**
     * Each view field stays null until onCreateView runs.
     */
    var loadEndView: View? = null
    var noMoreText: TextView? = null
    var loadMoreView: View? = null
    var loadingIcon: ImageView? = null
    var loadingText: TextView? = null

    override fun onCreateView(context: Context): View {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("7d173bca", 0)) {
            // Whatever the dispatcher returns is cast to View, so a non-View result throws
            // ClassCastException.
            return runtimeDirector.invocationDispatch("7d173bca", 0, this, context) as View
        }
        val contentView = View.inflate(context, R.layout.footer_consume_list, null)
        StatusBarHelper.adjustPadding(contentView)
        loadEndView = contentView.findViewById(R.id.layoutLoadEnd)
        noMoreText = contentView.findViewById(R.id.tvFooterNoMore)
        loadMoreView = contentView.findViewById(R.id.layoutLoadMore)
        loadingIcon = contentView.findViewById(R.id.ivFooterLoading)
        loadingText = contentView.findViewById(R.id.tvFooterLoading)
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the footer fills the list's width and
        // wraps its content height.
        contentView.layoutParams = ViewGroup.LayoutParams(-1, -2)
        return contentView
    }

    override fun onStatusChanged(status: ISoraLoadMoreAction.Status) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("7d173bca", 1)) {
            runtimeDirector.invocationDispatch("7d173bca", 1, this, status)
            return
        }
        // Only READY, LOADING and NO_MORE change anything. Any other status leaves the views as
        // they were.
        when (status) {
            // Hides both sections, leaving the footer with no visible content.
            ISoraLoadMoreAction.Status.READY -> {
                loadEndView?.hideView()
                loadMoreView?.hideView()
            }
            ISoraLoadMoreAction.Status.LOADING -> {
                loadEndView?.hideView()
                loadMoreView?.showView()
                val imageView = loadingIcon
                // Copied to a local so the null check holds for the call. Every LOADING status
                // starts a new RotateLoadingAnimation on the icon.
                if (imageView != null) {
                    imageView.startAnimation(RotateLoadingAnimation(imageView.context, 600))
                }
                // The text is looked up by resource name through ResourceUtils each time.
                loadingText?.text = ResourceUtils.getString("status_loading")
            }
            // Shows only the end section and hides the loading section.
            ISoraLoadMoreAction.Status.NO_MORE -> {
                loadEndView?.showView()
                noMoreText?.text = ResourceUtils.getString("status_no_thing_more")
                loadMoreView?.hideView()
            }
            else -> {}
        }
    }

    companion object {
        // Hotfix patch dispatcher
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
