/*
 * Provides the footer row of a load-more list. It inflates one layout holding an end-of-list
 * notice and a loading indicator, and switches which one shows as the list's load status changes.
 * onCreateView must run before onStatusChanged to fill the view fields. Until then every safe call
 * in onStatusChanged does nothing.
 */
package consume

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.animation.SpinAnimation
import app.language.LocaleManager
import app.util4.FontUtil
import app.util.setGone
import app.util.show
import com.landaRen.cloudgames.ys.R
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction
import loadmore.BaseLoadMoreView

class ConsumeFooterView : BaseLoadMoreView() {
    private var layoutLoadEnd: View? = null
    private var tvNoMore: TextView? = null

    private var layoutLoadMore: View? = null
    private var ivLoading: ImageView? = null
    private var tvLoading: TextView? = null

    override fun onCreateView(context: Context): View {
        val view = View.inflate(context, R.layout.footer_consume_list, null)

        FontUtil.applyCustomFont(view)

        layoutLoadEnd = view.findViewById(R.id.layoutLoadEnd)
        tvNoMore = view.findViewById(R.id.tvFooterNoMore)

        layoutLoadMore = view.findViewById(R.id.layoutLoadMore)
        ivLoading = view.findViewById(R.id.ivFooterLoading)
        tvLoading = view.findViewById(R.id.tvFooterLoading)

        // The view is inflated with no parent, so it gets no layout params from its XML root.
        // Setting them here makes the footer span the list's full width.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        return view
    }

    override fun onStatusChanged(status: ISoraLoadMoreAction.Status) {
        when (status) {
            // End of data: the notice shows with its localized text, and the loading section is
            // hidden.
            ISoraLoadMoreAction.Status.NO_MORE -> {
                layoutLoadEnd?.show()
                tvNoMore?.text = LocaleManager.getText("status_no_thing_more")

                layoutLoadMore?.setGone()
            }

            // Between loads both sections are hidden, so the footer takes up no visible content.
            ISoraLoadMoreAction.Status.READY -> {
                layoutLoadEnd?.setGone()

                layoutLoadMore?.setGone()
            }

            ISoraLoadMoreAction.Status.LOADING -> {
                layoutLoadEnd?.setGone()

                layoutLoadMore?.show()
                // A new SpinAnimation is started on the icon each time LOADING arrives.
                ivLoading?.run { startAnimation(SpinAnimation(context, 600)) }
                tvLoading?.text = LocaleManager.getText("status_loading")
            }

            else -> {}
        }
    }

}
