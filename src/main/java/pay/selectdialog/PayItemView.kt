/*
 * Renders one recharge package card, a play card or a coin pack chosen by bean.isPlayCard, inside
 * a fixed 120×104 dp inflated layout. setData applies selection first, then picks background, icon
 * and count text by package type, builds the price with a smaller currency symbol, and shows or
 * hides the original price, limited-time, purchase-limit and bottom-notice views. setSelected,
 * reached from setData through isSelected, passes the state to the inner layout and bottom notice
 * and recolors the notice text. Each member first lets m__m redirect the call to
 * invocationDispatch, skipping the local body.
 */
package pay.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.language.LocaleManager
import app.text.HtmlStyleConverter
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.formatDecimal
import app.util4.getColor
import app.util.setGone
import app.util.setInvisible
import app.util.show
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import pay2.R

/**
 * 展示充值套餐项
 */
@SuppressLint("ViewConstructor")
class PayItemView(context: Context) : RelativeLayout(context), PayItemBindable {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Inflated with a null parent, so the XML root's layout attributes are ignored and init
     * supplies its size.
     */
    private val itemView = LayoutInflater.from(context).inflate(R.layout.float_pay_item_layout, null, false)

    /**
     * Exposes the inner inflated layout, not this wrapper, unless m__m redirects the getter.
     */
    val view: View
        get() {
            m__m?.let { runtime ->
                if (runtime.isRedirect("-1e21b6ec", 0)) {
                    return runtime.invocationDispatch("-1e21b6ec", 0, this, *EmptyArgs.EMPTY) as View
                }
            }
            return itemView
        }

    init {
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        gravity = Gravity.START
        this.layoutParams = layoutParams
        // RelativeLayout.LayoutParams via inheritance, fixing the card at 120 by 104 dp.
        itemView.layoutParams = LayoutParams(dp2px(120), dp2px(104))
        addView(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(bean: PayItemBean) {
        m__m?.let { runtime ->
            if (runtime.isRedirect("-1e21b6ec", 1)) {
                runtime.invocationDispatch("-1e21b6ec", 1, this, bean)
                return
            }
        }

        // Assigning isSelected runs the overridden setSelected below, so the inner view and notice
        // color follow the bean.
        isSelected = bean.isSelected
        if (bean.isPlayCard) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout).background =
                ContextCompat.getDrawable(context, R.drawable.bg_frame_pay_item_card)
            itemView.findViewById<ImageView>(R.id.icon_micloud)
                .setImageResource(R.drawable.icon_purchase_passcard)
            itemView.findViewById<TextView>(R.id.tv_count)
                .setTextColor(getColor(R.color.text_brand_3))
            // The localized play-card string is passed through HtmlStyleConverter, so markup in it
            // is styled rather than shown literally.
            itemView.findViewById<TextView>(R.id.tv_count).text =
                HtmlStyleConverter.fromHtmlWithBody(LocaleManager.format("pay_item_playcard_unit", bean.unit))
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout).background =
                ContextCompat.getDrawable(context, R.drawable.bg_frame_pay_item_coin)
            itemView.findViewById<ImageView>(R.id.icon_micloud)
                .setImageResource(R.drawable.icon_purchase_cloudcoin)
            itemView.findViewById<TextView>(R.id.tv_count)
                .setTextColor(getColor(R.color.text_brand_3))
            // Coin packs show unit divided by exchange, e.g. unit 600 with exchange 10 formats 60
            // into pay_myb_to_minutes.
            itemView.findViewById<TextView>(R.id.tv_count).text =
                LocaleManager.format("pay_myb_to_minutes", bean.unit / bean.exchange)
        }

        val priceSymbol = bean.priceSymbol
        val price = formatDecimal(bean.payPrice)
        // Only the symbol gets the 10 dp span (true means dip units); with
        // SPAN_INCLUSIVE_EXCLUSIVE the appended price is outside the span and keeps the TextView's
        // own size.
        val builder = SpannableStringBuilder(priceSymbol)
        builder.setSpan(AbsoluteSizeSpan(10, true), 0, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(R.id.tv_amount).text = builder.append(price)
        // 原价
        if (bean.originalPrice > 0) {
            // The strike-through flag is OR-ed into the existing paint flags so other flags stay
            // set.
            itemView.findViewById<TextView>(R.id.tv_original_price).show()
            itemView.findViewById<TextView>(R.id.tv_original_price).paintFlags =
                itemView.findViewById<TextView>(R.id.tv_original_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            itemView.findViewById<TextView>(R.id.tv_original_price).text =
                bean.priceSymbol + formatDecimal(bean.originalPrice)
        } else {
            // A zero or negative original price hides the text with setInvisible, which keeps its
            // space in the layout.
            itemView.findViewById<TextView>(R.id.tv_original_price).setInvisible()
        }
        // 限时折扣
        if (!bean.limitedTimeDiscount.isNullOrEmpty()) {
            // Looked up through the wrapper, which reaches the same child as itemView; only
            // visibility changes, its text is not set here.
            findViewById<TextView>(R.id.tv_limited_time).show()
        } else {
            findViewById<TextView>(R.id.tv_limited_time).setGone()
        }
        // 限购
        if (bean.purchaseLimitNum > 0) {
            // Example: purchaseLimitNum 3 formats 3 into pay_purchase_limit; 0 or less removes the
            // label with setGone.
            itemView.findViewById<TextView>(R.id.tv_purchase_limit).show()
            itemView.findViewById<TextView>(R.id.tv_purchase_limit).text =
                LocaleManager.format("pay_purchase_limit", bean.purchaseLimitNum)
        } else {
            itemView.findViewById<TextView>(R.id.tv_purchase_limit).setGone()
        }
        if (TextUtils.isEmpty(bean.bottomNotice)) {
            // A null or empty notice is made invisible, keeping its space, unlike the
            // purchase-limit label which is gone.
            itemView.findViewById<TextView>(R.id.tv_bottom_notice).setInvisible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_bottom_notice).show()
            itemView.findViewById<TextView>(R.id.tv_bottom_notice).text = bean.bottomNotice
        }

        // The notice background is chosen by package type even when the notice is invisible.
        @DrawableRes
        val background = if (bean.isPlayCard) {
            R.drawable.bg_pay_item_bottom_notice_card
        } else {
            R.drawable.bg_pay_item_bottom_notice_coin
        }
        itemView.findViewById<TextView>(R.id.tv_bottom_notice)
            .background = ContextCompat.getDrawable(context, background)
    }

    /**
     * Passes selection on to the inner view and the bottom notice. Notice text is opaque white
     * when selected and R.color.white_alpha_80 otherwise.
     */
    override fun setSelected(selected: Boolean) {
        m__m?.let { runtime ->
            if (runtime.isRedirect("-1e21b6ec", 2)) {
                runtime.invocationDispatch("-1e21b6ec", 2, this, selected)
                return
            }
        }

        super.setSelected(selected)
        itemView.isSelected = selected
        itemView.findViewById<TextView>(R.id.tv_bottom_notice).isSelected = selected
        if (selected) {
            // 0xFFFFFFFF is opaque white; toInt turns the Long literal into the ARGB Int that
            // setTextColor expects.
            itemView.findViewById<TextView>(R.id.tv_bottom_notice).setTextColor(0xFFFFFFFF.toInt())
        } else {
            itemView.findViewById<TextView>(R.id.tv_bottom_notice)
                .setTextColor(getColor(R.color.white_alpha_80))
        }
    }
}
