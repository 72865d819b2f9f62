/*
 * Inflates the agreement notice layout and makes one phrase of its localized text a tinted,
 * clickable link to the user agreement. The title string becomes a spannable, and the clickable
 * phrase receives both a UserAgreementSpan and a brand-colour span. The text view then gets a link
 * movement method so taps reach the span, and a transparent highlight so tapping shows no flash.
 */
package com.landaren.gamecloud.pay.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.language.LocaleManager
import res.R
import app.util4.AppUtils.setSpansForText

/**
* <h1>用户协议网页</h1>
* **/
class PayUaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Inflated with a null parent, so the root's XML layout_ attributes are dropped; addView
        // then attaches it with default LinearLayout params.
        var view = LayoutInflater.from(context).inflate(R.layout.pay_ua_layout, null, false)
        addView(view)

        view.findViewById<TextView>(R.id.tv_ua).apply {
            val sp = SpannableStringBuilder(LocaleManager.format("pay_ua_notice_title"))
            val spStr = LocaleManager.format("pay_ua_notice_click")
            setSpansForText(
                sp, spStr, UserAgreementSpan(context)
            ) // 设置点击链接标签
            // Uses the same phrase string as the click span, so the colour and the clickable range
            // are located from one text.
            setSpansForText(
                sp, spStr, ForegroundColorSpan(
                    ContextCompat.getColor(
                        context, R.color.text_brand_3
                    )
                )
            ) // 设置点击链接标签颜色
            this.text = sp
        }.movementMethod = LinkMovementMethod.getInstance() // 让点击事件有效

        view.findViewById<TextView>(R.id.tv_ua)
            .setHighlightColor(
                ContextCompat.getColor(
                    context, R.color.transparent
                )
            ) //设置点击后的颜色为透明，因为点击会出现高亮
    }
}
