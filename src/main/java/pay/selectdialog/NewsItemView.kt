/*
 * Shows one news banner card: a fixed 160×104 dp inflated layout wrapped in a RelativeLayout,
 * whose background ImageView is filled by Glide from the row's banner image URL. setData clears
 * the previous Glide target before starting a new load, so a reused view does not keep an earlier
 * request running. Each member first asks m__m whether to redirect; when isRedirect returns true,
 * invocationDispatch takes the call and the local body is skipped.
 */
package pay.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.log.Logger
import app.util4.AppUtils.dp2px
import com.bumptech.glide.Glide
import com.landaren.zennorio.commonlib.bean.QueueNewsRow
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.bumptech.glide.request.target.SimpleTarget as DrawableTarget
import com.bumptech.glide.request.transition.Transition as DrawableTransition
import pay2.R

@SuppressLint("ViewConstructor")
class NewsItemView(context: Context) : RelativeLayout(context) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Inflated with a null parent, so the XML root's layout attributes are ignored and its size
     * comes only from init below.
     */
    private val itemView = LayoutInflater.from(context).inflate(R.layout.news_item_layout, null, false)

    /**
     * Holds the current Glide target so the next setData can clear it; null until the first load.
     */
    private var loadTarget: DrawableTarget<Drawable>? = null

    /**
     * Returns the inner inflated layout rather than this wrapper, unless m__m redirects the
     * getter.
     */
    val view: View
        get() {
            m__m?.let { runtime ->
                if (runtime.isRedirect("7ec1f23", 0)) {
                    return runtime.invocationDispatch("7ec1f23", 0, this, *EmptyArgs.EMPTY) as View
                }
            }
            return itemView
        }

    init {
        val itemParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        gravity = Gravity.START
        this.layoutParams = itemParams
        // Unqualified LayoutParams resolves to RelativeLayout.LayoutParams here, fixing the card
        // at 160 by 104 dp whatever the XML says.
        itemView.layoutParams = LayoutParams(dp2px(160), dp2px(104))
        addView(itemView)
    }

    @SuppressLint("SetTextI18n")
    fun setData(bean: QueueNewsRow) {
        m__m?.let { runtime ->
            if (runtime.isRedirect("7ec1f23", 1)) {
                runtime.invocationDispatch("7ec1f23", 1, this, bean)
                return
            }
        }

        val imageView = itemView.findViewById<ImageView>(R.id.ivDeeplinkBackground)
        // Clearing cancels the earlier request, so a late result for a previous bean cannot
        // overwrite this one.
        loadTarget?.let { Glide.with(this.context).clear(it) }
        // into() returns the same target object passed to it, which is kept for the next clear.
        loadTarget = Glide.with(this.context)
            .load(bean.bannerImageUrl)
            .placeholder(R.drawable.img_home_placeholder)
            .error(R.drawable.placeholder_load_failed)
            .into(object : DrawableTarget<Drawable>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    m__m?.let { runtime ->
                        if (runtime.isRedirect("-7f583f88", 0)) {
                            runtime.invocationDispatch("-7f583f88", 0, this, errorDrawable)
                            return
                        }
                    }

                    // After the base handling, the drawable Glide passes here (from error()) is
                    // shown when it is not null.
                    super.onLoadFailed(errorDrawable)
                    Logger.debug("Load failed")
                    errorDrawable?.let {
                        // findViewById on the wrapper searches its descendants, so it reaches the
                        // same ImageView as the lookup on itemView above.
                        findViewById<ImageView>(R.id.ivDeeplinkBackground)
                            .setImageDrawable(it)
                    }
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: DrawableTransition<in Drawable>?
                ) {
                    m__m?.let { runtime ->
                        if (runtime.isRedirect("-7f583f88", 1)) {
                            runtime.invocationDispatch("-7f583f88", 1, this, resource, transition)
                            return
                        }
                    }

                    // The transition is ignored; the drawable is set directly.
                    findViewById<ImageView>(R.id.ivDeeplinkBackground)
                        .setImageDrawable(resource)
                }

            })
    }
}
