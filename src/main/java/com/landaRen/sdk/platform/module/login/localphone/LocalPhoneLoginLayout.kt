/*
 * Builds the body of a one-tap phone login panel: a carrier slogan and masked number, a main login
 * button, an agreement row with a check icon and three tappable links, and an "other login" link.
 * getContentView adds these to one vertical column in that order, taking carrier, number and
 * protocol name from LocalPhoneLoginManager.getLocalPhoneInfo(). Every tap goes to a single
 * OnActionListener set by setActionListener; while it is null, taps do nothing. The agreement
 * check state is the icon's selected flag. The login click and isUserAgreementChecked read it, and
 * setAgreementCheck writes it, so these need the views to be built first.
 */
package com.landaRen.sdk.platform.module.login.localphone

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.TimeClickListener
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo

/**
 * hasBack and -2 go straight to SimpleLayout; this class supplies only the body through
 * getContentView.
 */
class LocalPhoneLoginLayout(context: Context, hasBack: Boolean) : SimpleLayout(context, hasBack, -2) {

    /**
     * Created in createLoginButton, so every use there goes through a safe call.
     */
    private var loginButton: MainStyleButton? = null

    /**
     * Every forwarding call uses a safe call, so taps made before setActionListener, or after it
     * is given null, are dropped.
     */
    private var listener: OnActionListener? = null
    /**
     * Only assigned in initUserAgreementLayout; isUserAgreementChecked, setAgreementCheck and the
     * login click throw if that has not run yet.
     */
    private lateinit var userAgreementCheck: ImageView

    /**
     * @return true if the checkbox has been checked
     */
    fun isUserAgreementChecked() = userAgreementCheck.isSelected

    /**
     * Returning true consumes the event without passing it to children. While a second finger is
     * down, no child sees any event of that gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Ignore multi-touch gestures
        if (ev.pointerCount > 1) return true
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Close and back handlers are registered before the body is built. They call the listener
     * lazily, so one set later still receives them.
     */
    override fun getContentView(): View {
        setCloseOnClickListener {
            listener?.onClose()
        }
        setBackOnClickListener {
            listener?.onBack()
        }
        val frameLayout = LinearLayout(context)
        frameLayout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        frameLayout.gravity = Gravity.CENTER_HORIZONTAL
        frameLayout.layoutParams = params
        // getLocalPhoneInfo() is called separately for the tips and the agreement row, so each
        // reads the info as it is at its own call.
        createTips(context, frameLayout, LocalPhoneLoginManager.getLocalPhoneInfo())
        createLoginButton(context, frameLayout)
        initUserAgreementLayout(context, frameLayout, LocalPhoneLoginManager.getLocalPhoneInfo())
        createOtherLoginView(context, frameLayout)
        return frameLayout
    }

    /**
     * Maps the carrier code to a name string and formats it into the slogan template. For example,
     * "CTCC" puts auth_login_ctcc into auth_login_slogan. Null info or any other code gives empty
     * text, and a null number does the same; both TextViews are still added, so their margins
     * still take space.
     */
    private fun createTips(context: Context, container: LinearLayout, info: OneKeyLoginInfo?) {
        val tipsTemplate = MDKTools.getString("auth_login_slogan")
        val slogan = when (info?.telecom) {
            "CMCC" ->
                StringUtils.safeFormat(tipsTemplate, MDKTools.getString("auth_login_cmcc"))
            "CTCC" ->
                StringUtils.safeFormat(tipsTemplate, MDKTools.getString("auth_login_ctcc"))
            "CUCC" ->
                StringUtils.safeFormat(tipsTemplate, MDKTools.getString("auth_login_cucc"))
            else -> ""
        }
        val maskNumber = info?.number ?: ""
        val sloganTv = TextView(context)
        // Text size is in raw pixels from getPx, so the sizing follows SimpleLayout's scaling
        // rather than the user's font scale.
        sloganTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        sloganTv.setTextColor(UIConfigCenter.Colors.CIPHER_TEXT)
        val sloganParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        sloganTv.text = slogan
        sloganParams.gravity = Gravity.CENTER_HORIZONTAL
        sloganParams.setMargins(0, getPx(16), 0, 0)
        sloganTv.layoutParams = sloganParams
        sloganTv.gravity = Gravity.CENTER
        container.addView(sloganTv)

        val maskNumberTv = TextView(context)
        maskNumberTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(40).toFloat())
        maskNumberTv.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        maskNumberTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        val maskNumberParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        maskNumberParams.gravity = Gravity.CENTER_HORIZONTAL
        maskNumberParams.setMargins(0, getPx(4), 0, 0)
        maskNumberTv.layoutParams = maskNumberParams
        maskNumberTv.gravity = Gravity.CENTER
        maskNumberTv.text = maskNumber
        container.addView(maskNumberTv)
    }

    /**
     * The button fills the width at a fixed getPx(88) height, with equal top and bottom margins.
     */
    private fun createLoginButton(context: Context, container: LinearLayout) {
        loginButton = MainStyleButton(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, getPx(88)
        )
        params.setMargins(0, getPx(16), 0, getPx(16))
        loginButton?.layoutParams = params
        loginButton?.text = MDKTools.getString("auth_login")
        loginButton?.setTextSize(
            ScreenUtils.getDesignPx(getContext(), Text.SIZE_28).toFloat()
        )

        loginButton?.gravity = Gravity.CENTER

        // On a tap handled by onSingleClick, back and close are frozen first with 500. The current
        // check state is then passed on, leaving the listener to decide what to do when the
        // agreement is unchecked.
        loginButton?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                freezeBackView(500)
                freezeCloseView(500)
                listener?.loginClick(userAgreementCheck.isSelected)
            }
        })
        container.addView(loginButton)
    }

    /**
     * Builds a horizontal row: a check icon, then one TextView holding the agreement sentence with
     * three clickable spans.
     */
    private fun initUserAgreementLayout(
        context: Context,
        container: LinearLayout,
        info: OneKeyLoginInfo?
    ) {
        val layout = LinearLayout(context)
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layout.orientation = LinearLayout.HORIZONTAL
        userAgreementCheck = ImageView(context)
        val checkParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        userAgreementCheck.layoutParams = checkParams
        checkParams.gravity = Gravity.TOP
        userAgreementCheck.setPadding(0, getPx(1), getPx(4), getPx(16))
        // Each tap flips the selected flag, and the selected-state drawable set in the post below
        // shows it.
        userAgreementCheck.setOnClickListener {
            userAgreementCheck.isSelected = !userAgreementCheck.isSelected
        }
        // Starts unchecked every time the row is built, whatever the state was before.
        userAgreementCheck.isSelected = false
        layout.addView(userAgreementCheck)

        val userAgreement =
            MDKTools.getString("user_agreement_notice_ua")
        val privacyTemplate =
            MDKTools.getString("user_agreement_notice_privacy")
        val operatorAgreementTemplate = MDKTools.getString("auth_login_protocol")
        val operatorAgreement =
            StringUtils.safeFormat(operatorAgreementTemplate, info?.protocolName ?: "")

        // The final sentence is formatted from three pieces. Each span is then placed by finding
        // that piece's first occurrence in the result.
        val ssAgreementContent = StringUtils.safeFormat(
            MDKTools.getString("auth_login_ua"), userAgreement,
            privacyTemplate, operatorAgreement
        )
        val spannableString = SpannableString(ssAgreementContent)
        // A piece missing from the formatted text gives indexOf -1 and makes setSpan throw.
        // Because all three calls share one try, a failure also skips every span after it.
        try {
            spannableString.setSpan(object : UserAgreementView.TextClick() {
                override fun onClick(widget: View) {
                    listener?.onUserAgreementClick()
                }
            },
                ssAgreementContent.indexOf(userAgreement),
                ssAgreementContent.indexOf(userAgreement) + userAgreement.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object :
                UserAgreementView.TextClick() {
                override fun onClick(widget: View) {
                    listener?.onUserPrivacyClick()
                }
            },
                ssAgreementContent.indexOf(privacyTemplate),
                ssAgreementContent.indexOf(privacyTemplate) + privacyTemplate.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object :
                UserAgreementView.TextClick() {
                override fun onClick(widget: View) {
                    listener?.onOperatorAgreementClick()
                }
            },
                ssAgreementContent.indexOf(operatorAgreement),
                ssAgreementContent.indexOf(operatorAgreement) + operatorAgreement.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Throwable) {
            // Spans that cannot be placed are left out
        }
        val tvAgreement = TextView(context)
        val agreementParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        agreementParams.gravity = Gravity.TOP
        tvAgreement.setPadding(0, 0, 0, 0)
        tvAgreement.includeFontPadding = false
        tvAgreement.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvAgreement.layoutParams = agreementParams
        tvAgreement.text = spannableString
        // A transparent highlight stops tapped links from getting a colored background.
        tvAgreement.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        // LinkMovementMethod is what sends taps on the TextClick spans to their onClick; without
        // it the links do nothing.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.gravity = Gravity.TOP
        layout.addView(tvAgreement)
        container.addView(layout)
        // Posted so that it runs after layout, when measuredHeight and lineCount are known. For
        // example, 96 px over 3 lines gives a 32 px square icon. coerceAtLeast(1) keeps a zero
        // line count from dividing by zero.
        userAgreementCheck.post {
            // Size the check icon to one line of the agreement text
            val height =
                (tvAgreement.measuredHeight / tvAgreement.lineCount.coerceAtLeast(1)).toFloat()
            // Combines the default and pressed images into one drawable that changes with the
            // icon's selected flag.
            userAgreementCheck.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                    DrawableUtils.getDrawable(
                        context, Icon.getIconPath("sdk/img/radiobtn_default.png"), height, height
                    ), DrawableUtils.getDrawable(
                        context, Icon.getIconPath("sdk/img/radiobtn_pressed.png"), height, height
                    )
                )
            )
        }
    }

    /**
     * Sets the check state from code. The view must already be built, because userAgreementCheck
     * is lateinit.
     */
    fun setAgreementCheck(isCheck: Boolean) {
        userAgreementCheck.isSelected = isCheck
    }

    fun setActionListener(listener: OnActionListener?) {
        this.listener = listener
    }

    /**
     * Adds a text link below the agreement row, with a getPx(40) top gap, that forwards to
     * otherLoginClick.
     */
    private fun createOtherLoginView(context: Context, container: LinearLayout) {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, getPx(40), 0, 0)
        textView.layoutParams = layoutParams
        textView.text = MDKTools.getString("login_other")
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        textView.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        textView.setOnClickListener {
            listener?.otherLoginClick()
        }
        container.addView(textView)
    }

    /**
     * Receives every tap from this layout. Only loginClick carries data: the check state at the
     * moment of the tap.
     */
    interface OnActionListener {
        /**
         * @param isCheck true if the user has checked the checkbox
         */
        fun loginClick(isCheck: Boolean)
        fun onClose()
        fun onUserAgreementClick()
        fun onUserPrivacyClick()
        fun onOperatorAgreementClick()
        fun onBack()
        fun otherLoginClick()
    }
}
