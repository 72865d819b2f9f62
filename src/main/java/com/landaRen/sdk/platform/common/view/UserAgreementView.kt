/*
 * Builds a horizontal row holding a toggleable radio-style icon and a notice text whose
 * user-agreement and privacy phrases are tappable links that forward to an Action. The icon starts
 * selected, and selected() reports its current state. The notice is formatted from three localized
 * strings, and each link span is placed by finding its phrase inside the formatted text. After
 * layout, the icon images are rebuilt at the height of one text line.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class UserAgreementView(context: Context) : LinearLayout(context) {
    /**
     * Receives taps on the two linked phrases; while it is null, tapping them does nothing.
     */
    var action: Action? = null

    var icon: ImageView? = ImageView(context)

    /**
     * Converts a design-size value to pixels for this context; every padding and size below goes
     * through it.
     */
    private fun getPx(value: Int): Int {
        return ScreenUtils.getDesignPx(getContext(), value)
    }

    interface Action {
        fun privacy()
        fun userAgreement()
    }

    init {
        val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )

        // Uses the same 24px top and bottom padding as the text view below.
        icon?.setPadding(0, getPx(24), getPx(4), getPx(24))
        icon?.layoutParams = params

        // Setting gravity after assigning the params still takes effect, because the icon holds
        // this same object.
        params.gravity = Gravity.CENTER_VERTICAL
        var pSdp = getPx(28)
        // The initial 28px images are replaced once layout is done. The selected state shows the
        // pressed image, and the default state shows the other one.
        icon?.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/radiobtn_pressed.png"), pSdp, pSdp),
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/radiobtn_default.png"), pSdp, pSdp)
                )
        )

        // Default toggle; setOnIconSelectListener replaces this listener.
        icon?.setOnClickListener { icon?.isSelected = !icon!!.isSelected }
        // Starts checked, so selected() returns true until the user taps the icon.
        icon?.isSelected = true
        addView(icon)
        // Fills the notice template with both phrases, which are looked up again below to find
        // where each one sits.
        val data = StringUtils.safeFormat(
                MDKTools.getString("user_agreement_notice"),
                MDKTools.getString("user_agreement_notice_ua"),
                MDKTools.getString("user_agreement_notice_privacy")
        )
        val spannableString = SpannableString(data)

        // If a phrase is missing from the formatted text, indexOf returns -1 and setSpan throws.
        // runCatching swallows that error and leaves the rest of the text unlinked, although a
        // span set before the failure stays.
        runCatching {
            spannableString.setSpan(object : TextClick() {
                override fun onClick(widget: View) {
                    this@UserAgreementView.action?.userAgreement()
                }
            }, data.indexOf(MDKTools.getString("user_agreement_notice_ua")), data.indexOf(MDKTools.getString("user_agreement_notice_ua")) + MDKTools.getString("user_agreement_notice_ua").length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object : TextClick() {
                override fun onClick(widget: View) {
                    this@UserAgreementView.action?.privacy()
                }
            }, data.indexOf(MDKTools.getString("user_agreement_notice_privacy")), data.indexOf(MDKTools.getString("user_agreement_notice_privacy")) + MDKTools.getString("user_agreement_notice_privacy").length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val textView = TextView(context)
        val p = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        p.gravity = Gravity.CENTER_VERTICAL
        textView.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        textView.setPadding(0, getPx(24), 0, getPx(24))
        textView.layoutParams = p
        textView.text = spannableString
        // A transparent highlight hides the background flash when a linked phrase is pressed.
        textView.highlightColor = resources.getColor(android.R.color.transparent)
        // Without this movement method, ClickableSpan.onClick is not called on touch.
        textView.movementMethod = LinkMovementMethod.getInstance()
        addView(textView)

        val runContext = context
        // After layout, resize the icon to the height of one text line
        icon?.post {
            // Removes the 24+24 vertical padding and divides the rest by the line count. For
            // example, a 148px two-line view with 48px padding gives 50px. coerceAtLeast(1)
            // prevents division by zero.
            val px0 = (textView.measuredHeight - getPx(48)) / textView.lineCount.coerceAtLeast(1)
            icon?.setImageDrawable(
                    DrawableUtils.newSelectedDrawable(
                            DrawableUtils.getDrawable(runContext, Icon.getIconPath("sdk/img/radiobtn_pressed.png"), px0.toFloat(), px0.toFloat()),
                            DrawableUtils.getDrawable(runContext, Icon.getIconPath("sdk/img/radiobtn_default.png"), px0.toFloat(), px0.toFloat())
                    )
            )

        }
    }

    /**
     * Shared link styling for both phrases: interactive color and no underline.
     */
    abstract class TextClick : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = UIConfigCenter.Colors.TEXT_INTERACT
            ds.isUnderlineText = false
        }
    }

    /**
     * True only when the icon exists and is selected.
     */
    fun selected(): Boolean {
        return icon?.isSelected == true
    }

    /**
     * Replaces the default toggle listener. The toggle still runs before invoke, so the callback
     * sees the new state.
     */
    fun setOnIconSelectListener(invoke: () -> Unit) {
        icon?.setOnClickListener {
            this.icon?.isSelected = !this.icon!!.isSelected
            invoke()
        }
    }
}
