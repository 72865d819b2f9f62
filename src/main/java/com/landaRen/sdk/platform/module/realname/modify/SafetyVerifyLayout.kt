/*
 * Builds a modal dialog that asks the user to confirm a real-name change with a code sent to their
 * email or phone. The dialog is a full-screen translucent overlay holding a centered card. The
 * constructor builds the card, picks a mode and hands a Props bundle to configViews. configViews
 * wires the confirm button, the send-code control and the switch button to the service calls held
 * in that bundle. Switching modes builds new Props and calls configViews again, which replaces
 * every listener and text. Every outcome ends the host Activity: RESULT_OK on success,
 * RESULT_CANCELED on an expired ticket, or RESULT_VERIFY_OTHER_INVALID from the other-verification
 * web flow.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity.VerifyConfig
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.support.ToastUtils
import kotlin.math.roundToInt

/**
 * The context passed in is cast to Activity in every listener, so only an Activity can host this
 * view. config supplies the ticket plus the account's mobile, email and name.
 */
@Deprecated(message = "使用plugin ui重构")
internal class SafetyVerifyLayout(context: Activity, private val config: VerifyConfig) : FrameLayout(context) {
    /**
     * Created in contentView and read by configViews. Both places use safe access, so the bindings
     * only take effect because contentView runs first in init.
     */
    var mCaptchaInput: InputLayout? = null
    /**
     * Stays null unless createVerifyWays finds both a mobile and an email in config. When it
     * exists, configViews writes its text and listener.
     */
    var switchButton: TextView? = null
    /**
     * First touched in contentView, which sets its label. Its click listener comes later, from
     * configViews.
     */
    private val mEnterGameButton: MainStyleButton by lazy { MainStyleButton(context) }
    /**
     * Shows the per-mode line naming the target address. It starts empty and gets its text from
     * configViews.
     */
    private val mVerifyModeHintView: TextView by lazy {
        ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.SUBTITLE_TEXT,
            ""
        )
    }

    init {
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // A translucent black fill behind the card dims whatever lies beneath the overlay.
        setBackgroundColor(Color.parseColor("#55000000"))
        val layout = LinearLayout(context)
        // The card takes its width from ScreenUtils and is centered in the overlay. Its height
        // follows its content.
        val lp = FrameLayout.LayoutParams(ScreenUtils.getLayoutWidth(context), FrameLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        layout.layoutParams = lp
        layout.orientation = LinearLayout.VERTICAL
        layout.background = DrawableUtils.createNinePatch(
            context,
            Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
        )
        addView(layout)
        // Children are added before configViews runs because contentView creates mCaptchaInput and
        // switchButton, which configViews binds to.
        layout.addView(backView())
        layout.addView(contentView())
        configViews(
            if (config.mobile == "") {
                constructProps(context, "email", config)
            } else {
                constructProps(context, "phone", config)
            }

        )
        // The font is applied last, once every child is in place. Any exception is only logged,
        // and the default typeface stays.
        val fontFile = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontFile)) {
            try {
                Tools.applyFont(this, fontFile, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Builds a 48dp back arrow inside a container offset 10dp from the card's top-left corner. The
     * whole container takes the click, which finishes the Activity without calling setResult here.
     */
    private fun backView(): View {
        val container = FrameLayout(context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = dp2Px(10)
        layoutParams.topMargin = dp2Px(10)
        container.layoutParams = layoutParams
        val backImageView = ImageView(context)
        // Both images are requested at 48dp, matching the 48dp view they fill with CENTER scaling.
        val backDrawable = DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/nav_back_default.png"),
                dp2Px(48),
                dp2Px(48)
            ),
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/nav_back_pressed.png"),
                dp2Px(48),
                dp2Px(48)
            )
        )
        backImageView.setImageDrawable(backDrawable)
        backImageView.scaleType = ImageView.ScaleType.CENTER
        val lp = FrameLayout.LayoutParams(dp2Px(48), dp2Px(48))
        lp.gravity = Gravity.CENTER
        backImageView.layoutParams = lp;
        container.addView(backImageView)
        container.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                (context as Activity).finish()
            }

        })
        return container
    }

    /**
     * Binds every control to one Props. It can run again on the same views, and each call replaces
     * the previous listeners and texts. Each call also sends a trace event whose second argument
     * differs between email mode and the other modes.
     */
    private fun configViews(props: Props) {
        if (props.type == "email") {
            MDKInternalTracker.traceRealName(2, 9)
        } else {
            MDKInternalTracker.traceRealName(2, 2)
        }
        mEnterGameButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // An empty or missing input stops here and toasts the mode's hint, so the service
                // is only called with non-empty text.
                if (TextUtils.isEmpty(mCaptchaInput?.text)) {
                    ToastUtils.show(props.emptyCaptchaHint)
                    return
                }
                props.ensureClickListener.invoke(mCaptchaInput?.text!!, object : ExpiredVerifyCallback() {
                    // A verified code ends the flow with RESULT_OK. An expired ticket is handled
                    // by onTicketExpired in the base class.
                    override fun onSuccess() {
                        (context as Activity).setResult(Activity.RESULT_OK)
                        (context as Activity).finish()
                    }

                    override fun onFailed() {

                    }
                })
            }
        })
        mCaptchaInput?.setInputHint(props.inputLayoutHint)
        // setOnClickListener makes a view clickable, so the current state is saved here and
        // restored below. This keeps whatever clickable state the input layout had chosen.
        val isClickable = mCaptchaInput?.getTvCode()?.isClickable ?: true
        mCaptchaInput?.getTvCode()?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // Requests a new code for the current mode. On success, the mode's hint is toasted
                // and startTime starts the input's timing.
                props.captchaClickListener.invoke(object : ExpiredVerifyCallback() {
                    override fun onSuccess() {
                        ToastUtils.show(props.captchaSuccessHint)
                        startTime()
                    }

                    override fun onFailed() {
                    }
                })
            }
        })



        mCaptchaInput?.getTvCode()?.isClickable = isClickable;
        mVerifyModeHintView.text = props.verifyModeHint
        switchButton?.text = props.switchHint
        switchButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Any type other than "email", including the initial "phone", switches to email,
                // and email switches to "mobile". Example: starting in phone mode, one tap gives
                // email props and a second tap gives "mobile" props, which constructProps builds
                // like phone.
                val switchType = if (props.type == "email") "mobile" else "email"
                val props = constructProps(context as Activity, switchType, config)
                // The new call also replaces this listener, so the next tap toggles back.
                configViews(props)
            }
        })
    }

    /**
     * Declared inner so it can reach the host Activity. Subclasses supply onSuccess and onFailed,
     * while an expired ticket always ends the flow with RESULT_CANCELED.
     */
    abstract inner class ExpiredVerifyCallback : ModifyRealNameService.VerifyCallback {
        override fun onTicketExpired() {
            (context as Activity).let {
                it.setResult(Activity.RESULT_CANCELED)
                it.finish()
            }
        }
    }

    /**
     * Any type but "email" produces phone props. Each branch bundles the send-code and verify-code
     * service calls bound to config.ticket, together with the hint strings. switchHint names the
     * other mode, so the switch button offers it. The send-code lambdas read the account only when
     * invoked and pass an empty string for a missing address or name.
     */
    private fun constructProps(context: Activity, type: String, config: VerifyConfig): Props {
        val props = when (type) {
            "email" -> {
                val account = config.entity.account
                Props(
                    type,
                    { cb ->
                        ModifyRealNameService.emailCaptcha(
                            config.ticket,
                            config.entity.account.email ?: "",
                            config.entity.account.name ?: "", cb
                        )
                    },
                    { code, cb -> ModifyRealNameService.verifyEmailCaptcha(config.ticket, code, cb) },
                    MDKTools.getString("tips_prefix_verify_email") + account.email,
                    MDKTools.getString("captcha_mail_empty"),
                    MDKTools.getString("input_mail_code"),
                    StringUtils.safeFormat(MDKTools.getString("send_mail_success"), account.email),
                    MDKTools.getString("verify_phone")
                )
            }

            else -> {
                val account = config.entity.account
                Props(
                    type,
                    { cb ->
                        ModifyRealNameService.phoneCaptcha(
                            config.ticket,
                            config.entity.account.mobile ?: "",
                            config.entity.account.name ?: "", cb
                        )
                    },
                    { code, cb ->
                        ModifyRealNameService.verifyMobileCaptcha(
                            config.ticket,
                            code,
                            cb
                        )
                    },
                    MDKTools.getString("tips_prefix_verify_mobile") + account.mobile,
                    MDKTools.getString("captcha_empty"),
                    MDKTools.getString("input_code_number"),
                    MDKTools.getString("captcha_success"),
                    MDKTools.getString("verify_email"),
                )
            }
        }
        return props
    }

    /**
     * Stacks the title, mode hint, captcha input and confirm button top to bottom, with 32dp side
     * margins and a 24dp bottom margin. createVerifyWays then appends the optional links.
     */
    private fun contentView(): View {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(0, 0, 0, dp2Px(10))
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        lp.leftMargin = dp2Px(32)
        lp.rightMargin = dp2Px(32)
        lp.bottomMargin = dp2Px(24)
        content.layoutParams = lp

        val hintTv = TextView(context)
        hintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        hintTv.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        hintTv.text = MDKTools.getString("second_real_name_verify_hint")
        hintTv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        content.addView(hintTv)

        lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, dp2Px(8), 0, dp2Px(16))
        mVerifyModeHintView.layoutParams = lp
        content.addView(mVerifyModeHintView)

        // The send-code control inside the input gets the interactive color. Its listener is set
        // later by configViews.
        mCaptchaInput = InputLayout(context, 2)
        mCaptchaInput?.getTvCode()?.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        content.addView(mCaptchaInput)

        val enterGameBtn = mEnterGameButton.apply {
            setText(MDKTools.getString("ensure"))
        }
        lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(40))
        enterGameBtn.layoutParams = lp
        // These margins are set after the params were assigned. They still apply because the
        // button holds this same object and has not been laid out yet.
        lp.setMargins(0, dp2Px(16), 0, 0)
        content.addView(enterGameBtn)
        enterGameBtn.setPadding(0, 0, 0, 0)

        createVerifyWays(content)
        return content
    }

    /**
     * A plain clickable text link, centered in the vertical content. It is used when only one of
     * the two optional links is shown.
     */
    private fun createCenterBtn(color: ColorStateList): TextView {
        val textView = TextView(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        textView.layoutParams = lp
        textView.includeFontPadding = true
        textView.setPadding(0, dp2Px(12), 0, 0)
        textView.setTextColor(color)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        textView.isClickable = true
        return textView
    }

    /**
     * Same link style, for the two-link row. sideType is a RelativeLayout rule, used here to pin
     * the link to the left or right edge.
     */
    private fun createSideBtn(color: ColorStateList, sideType: Int): TextView {
        val textView = TextView(context)
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        lp.addRule(sideType)
        textView.layoutParams = lp
        textView.includeFontPadding = true
        textView.setPadding(0, dp2Px(12), 0, 0)
        textView.setTextColor(color)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        textView.isClickable = true
        return textView
    }


    /**
     * Two checks decide which links appear: a mode switch needs both a mobile and an email, and
     * the other-verification link needs MDKTools to allow it. With neither, nothing is added. With
     * one, it is centered. With both, they share a row, with the switch on the left and the other
     * link on the right.
     */
    private fun createVerifyWays(contentLayout: LinearLayout) {
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            return
        }
        val color = ColorStateList.valueOf(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
        var verifyOtherBtn: TextView? = null
        if (hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            switchButton = createCenterBtn(color)
            contentLayout.addView(switchButton)
        } else if (!hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            verifyOtherBtn = createCenterBtn(color)
            contentLayout.addView(verifyOtherBtn)
        } else if (hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            val linearLayout = RelativeLayout(context)
            linearLayout.layoutParams =
                RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            switchButton = createSideBtn(color, RelativeLayout.ALIGN_PARENT_LEFT)
            linearLayout.addView(switchButton)

            verifyOtherBtn = createSideBtn(color, RelativeLayout.ALIGN_PARENT_RIGHT)
            linearLayout.addView(verifyOtherBtn)
            contentLayout.addView(linearLayout)
        }
        // Text and listener are only set when a branch above created this link.
        verifyOtherBtn?.text = MDKTools.getString("verify_other")
        verifyOtherBtn?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Opens the web flow with the same ticket. Success ends with RESULT_OK. An invalid
                // ticket returns RESULT_VERIFY_OTHER_INVALID, with the message stored under
                // "verify_other_msg".
                SafetyVerifyManager.openVerifyOtherWeb(
                    config.ticket,
                    object : SafetyVerifyManager.VerifyOtherCallback {
                        override fun onSuccess() {
                            (context as Activity).setResult(Activity.RESULT_OK)
                            (context as Activity).finish()
                        }

                        override fun onTicketInvalid(msg: String?) {
                            Intent().let {
                                it.putExtra("verify_other_msg", msg)
                                (context as Activity).setResult(ModifyVerifyActivity.RESULT_VERIFY_OTHER_INVALID, it)
                            }
                            (context as Activity).finish()
                        }
                    }
                )
            }
        })
    }

    /**
     * Multiplies by the device density and rounds to the nearest pixel. For example, 48dp at
     * density 2.75 gives 132px, and 10dp at density 1.5 gives 15px.
     */
    private fun dp2Px(dps: Int): Int {
        return (dps * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Text sizes go through ScreenUtils design scaling rather than dp2Px.
     */
    private fun getPx(sp: Int): Int {
        return ScreenUtils.getDesignPx(context, sp)
    }

    /**
     * Holds what differs between modes. type tags the mode, captchaClickListener sends a code, and
     * ensureClickListener verifies the typed code. The strings fill the mode hint, the empty-input
     * toast, the input hint, the sent-code toast and the switch label.
     */
    data class Props(
        val type: String,
        val captchaClickListener: (ModifyRealNameService.VerifyCallback) -> Unit,
        val ensureClickListener: (String, ModifyRealNameService.VerifyCallback) -> Unit,
        val verifyModeHint: String,
        val emptyCaptchaHint: String,
        val inputLayoutHint: String,
        val captchaSuccessHint: String,
        val switchHint: String,

        ) {
    }

    /**
     * Both addresses must be non-empty, and TextUtils.isEmpty also treats null as empty.
     */
    private fun hasSwitchVerify(): Boolean {
        return !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)
    }

    /**
     * Called after a code is sent successfully, to start the input's timing.
     */
    fun startTime() {
        mCaptchaInput?.startTiming()
    }
}
