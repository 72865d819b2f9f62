/*
 * Builds a payment screen from two stacked panes: an order pane with currency, amount and product
 * name, and a result pane with a status icon, title, notice and back button. getContentView
 * creates both and hides the result pane. checkResult then shows the result pane, spins a loading
 * icon and starts a main-thread countdown that keeps the back button unclickable for about three
 * seconds. showSuccessStatus, showFailedStatus and showNoResult each stop the countdown and spin,
 * set a fixed icon and text, and enable the button at once. The pane views are lateinit, so
 * getContentView must run before any of these methods.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.MarqueeTextView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils

/**
 * The constructor passes amount and productName as varargs in that order, which getContentView
 * reads back as exts[0] and exts[1].
 */
class PayLayout(
    context: Context,
    amount: String,
    productName: String,
    weChatErrorCallback: () -> Unit
) :
    SimpleLayout(
        context,
        MDKTools.getString("pay"),
        32,
        true,
        UIConfigCenter.Colors.TITLE_TEXT,
        Icon.getIconPath("sdk/img/nav_help_pressed.png"),
        Icon.getIconPath("sdk/img/nav_help_default.png"),
        28,
        28,
        *arrayOf(amount, productName)
    ) {
    companion object {
        /**
         * Message code used for every countdown tick, so removeMessages(WHAT) cancels a pending
         * tick whichever method started it.
         */
        const val WHAT = 0x123
    }

    lateinit var pay: View
    lateinit var payResult: View
    lateinit var tvResult: TextView
    lateinit var tvBack: MainStyleButton
    lateinit var tvNotice: TextView
    lateinit var line: TextView
    lateinit var ivIcon: ImageView
    /**
     * Kept so the failed and success notices can format the product name after construction.
     */
    private val productName: String
    /**
     * Invoked at most once, from the back button, while the host PayActivity needs an order check
     * and has not yet had its WeChat callback.
     */
    private val weChatErrorCallback: () -> Unit

    /**
     * Runs on the main looper, so its callback may touch views directly.
     */
    lateinit var timer: Handler

    /**
     * Shared by checkResult, which starts it on ivIcon, and onDetachedFromWindow, which cancels
     * it.
     */
    lateinit var animation: RotateAnimation

    init {
        this.productName = productName
        this.weChatErrorCallback = weChatErrorCallback

        // Counts the back button label down once per second, then makes it clickable.
        timer = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // The label shows the value before the decrement, so a chain started with 3 shows
                // 3, 2, 1 and then 0 at one-second steps.
                tvBack.text = StringUtils.safeFormat(
                    MDKTools.getString("pay_back_game"),
                    StringUtils.safeFormat(
                        MDKTools.getString("pay_loading_time"), "${msg.arg1}"
                    )
                )
                // The post-decrement compares the old value. For arg1 = 1 the test passes and the
                // next tick carries 0. For arg1 = 0 it fails, so the button is enabled and the
                // countdown text is dropped in the same call.
                if (msg.arg1-- > 0) {
                    // A new Message is obtained because the one being handled is recycled by the
                    // looper after dispatch.
                    val newMessage = Message.obtain(timer, WHAT, msg.arg1, 0)
                    timer.sendMessageDelayed(newMessage, 1000)
                } else {
                    tvBack.isClickable = true
                    tvBack.text =
                        StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
                }
                // Returning false lets the Handler's own handleMessage run as well, which is a
                // no-op for a plain Handler.
                return false
            }
        })

        // Turns a full circle about the view's centre, so the square icon spins in place.
        animation = RotateAnimation(
            0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 500
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.RESTART
        // Loops at a constant speed, 500 ms per turn, until it is cleared or cancelled.
        animation.repeatCount = Animation.INFINITE
    }

    /**
     * Builds one info row: a fixed-width label on the left and a value that takes the remaining
     * width. The -1 and -2 values are MATCH_PARENT and WRAP_CONTENT.
     */
    private fun createItem(left: String, right: String, marginTop: Int): View {
        val container = LinearLayout(context)
        container.background =
            DrawableUtils.createNinePatch(context, Icon.getIconPath("sdk/img/m_info_bg_default.png"))
        container.setPadding(getPx(12), getPx(12), getPx(12), getPx(12))
        val containerParams = LinearLayout.LayoutParams(-1, -2)
        // marginTop is in the same units as the other getPx calls and is scaled here.
        containerParams.setMargins(0, getPx(marginTop), 0, 0)
        container.gravity = Gravity.CENTER_VERTICAL
        container.layoutParams = containerParams

        val tvItem = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            0xFF999999.toInt(),
            left
        )
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER
        tvItem.layoutParams = params
        tvItem.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        container.addView(tvItem)
        // A single-line marquee view, so a long value stays on one line and does not push the row
        // taller.
        val tvItemResult = MarqueeTextView(context)
        tvItemResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        tvItemResult.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        tvItemResult.setSingleLine()
        tvItemResult.text = right
        // Zero width with weight 1 makes this view fill whatever width the label leaves.
        val paramsResult = LinearLayout.LayoutParams(0, -2)
        paramsResult.weight = 1f
        tvItemResult.setPadding(getPx(15), 0, 0, 0)
        tvItemResult.layoutParams = paramsResult
        container.addView(tvItemResult)
        return container
    }

    /**
     * Builds the order pane: a centred price line, then the product row, then an empty holder.
     */
    private fun createPayView(amount: String, productName: String): View {
        val view = LinearLayout(context)
        view.orientation = LinearLayout.VERTICAL
        view.layoutParams = FrameLayout.LayoutParams(-1, -1)

        val priceLayout = LinearLayout(context)
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER_HORIZONTAL
        priceLayout.layoutParams = params
        view.addView(priceLayout)
        val currency = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.AMOUNT_TEXT,
            MDKTools.getString("currency")
        )
        priceLayout.addView(currency)
        currency.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        // The leading space in the text separates the amount from the currency symbol. Its size is
        // twice SIZE_20, so it renders larger than the symbol.
        val tvAmount = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_20 * 2),
            UIConfigCenter.Colors.AMOUNT_TEXT,
            " $amount"
        )
        val tvParams = LinearLayout.LayoutParams(-2, -2)
        tvAmount.layoutParams = tvParams
        tvAmount.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        priceLayout.addView(tvAmount)

        val item = MDKTools.getString("product_name")
        view.addView(createItem(item, productName, 8))
        // This empty FrameLayout is given id 1 so it can be looked up by that id; nothing in this
        // class adds children to it.
        val container = FrameLayout(context)
        container.id = 1
        val containerParams = LinearLayout.LayoutParams(-1, -2)
        container.layoutParams = containerParams
        view.addView(container)
        return view
    }


    /**
     * Builds the result pane and assigns ivIcon, tvResult, tvNotice and tvBack, which the status
     * methods later rewrite.
     */
    private fun createResultView(): View {
        val view = LinearLayout(context)
        view.setBackgroundColor(0xFFFFFF)
        view.orientation = LinearLayout.VERTICAL
        val params = FrameLayout.LayoutParams(-1, -1)
        params.topMargin = getPx(48)
        view.layoutParams = params

        ivIcon = ImageView(context)
        val ivParams = LinearLayout.LayoutParams(getPx(96), getPx(96))
        ivIcon.layoutParams = ivParams
        // The gravity is set after the params are attached. This still applies because the view
        // holds this same params object, which is read at layout time.
        ivParams.gravity = Gravity.CENTER_HORIZONTAL
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/loading_wbg_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        view.addView(ivIcon)

        tvResult = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_32),
            UIConfigCenter.Colors.TITLE_TEXT,
            MDKTools.getString("confirm_order")
        )
        val tvResultParams = LinearLayout.LayoutParams(-2, -2)
        tvResult.layoutParams = tvResultParams
        tvResultParams.gravity = Gravity.CENTER_HORIZONTAL
        tvResultParams.topMargin = getPx(32)
        view.addView(tvResult)

        tvNotice = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.BODY_TEXT,
            MDKTools.getString("pay_loading_notice")
        )
        val tvNoticeParams = LinearLayout.LayoutParams(-2, -2)
        tvNotice.layoutParams = tvNoticeParams
        tvNoticeParams.gravity = Gravity.CENTER_HORIZONTAL
        tvNoticeParams.topMargin = getPx(8)
        view.addView(tvNotice)

        tvBack = MainStyleButton(context)
        // Finishes the host activity first, then fires the error callback only if the order still
        // needs checking and no WeChat callback has arrived. Setting isWeChatCallback stops a
        // second click from firing it again.
        tvBack.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (context is SdkActivity) {
                    (context as SdkActivity).finish()
                    if (((context as SdkActivity).baseModel is PayActivity)
                        && (((context as SdkActivity).baseModel as PayActivity).needCheckOrder && !((context as SdkActivity).baseModel as PayActivity).isWeChatCallback)) {
                        weChatErrorCallback.invoke()
                        ((context as SdkActivity).baseModel as PayActivity).isWeChatCallback  = true
                    }
                }
            }

        })
        // Starts disabled with a "3" countdown label; the timer or a status method enables it.
        tvBack.isClickable =  false
        val tvBackParams = LinearLayout.LayoutParams(-1, getPx(80))
        tvBack.layoutParams = tvBackParams
        tvBack.text = StringUtils.safeFormat(
            MDKTools.getString("pay_back_game"),
            StringUtils.safeFormat(MDKTools.getString("pay_loading_time"), "3")
        )
        tvBackParams.topMargin = getPx(48)
        view.addView(tvBack)
        return view
    }

    /**
     * Switches to the result pane in its loading state and restarts the countdown at 3. Removing
     * pending WHAT messages first leaves a single countdown chain. The freshly obtained message is
     * not yet queued, so the removal does not affect it.
     */
    fun checkResult() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE

        // mIvBack is hidden in every result state, leaving the back button as the only way out.
        mIvBack.visibility = View.GONE

        val msg = Message.obtain(timer, WHAT, 3, 0)
        timer.removeMessages(WHAT)
        timer.sendMessage(msg)

        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/loading_wbg_default.png"),
                getPx(96),
                getPx(96)
            )
        )

        // Spins the loading icon until a status method calls clearAnimation or the view is
        // detached.
        ivIcon.startAnimation(animation)

        tvBack.isClickable = false
        tvNotice.text = MDKTools.getString("pay_loading_notice")
        tvResult.text = MDKTools.getString("confirm_order")
    }

    /**
     * Stacks both panes in one FrameLayout. The result pane is added second, so it would draw on
     * top; it stays hidden until a status method shows it.
     */
    override fun getContentView(vararg exts: Any?): View {
        val view = FrameLayout(context)
        view.layoutParams = LinearLayout.LayoutParams(-1, -1)

        pay = createPayView(exts[0].toString(), exts[1].toString())
        view.addView(pay)

        payResult = createResultView()
        view.addView(payResult)

        payResult.visibility = View.GONE
        return view
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops queued ticks so the handler does not update tvBack after the layout leaves the
        // window.
        timer.removeMessages(WHAT)
        animation.cancel()
    }

    /**
     * Leaves the loading state for failure: stops the countdown and spin, enables the back button
     * at once, and names the product in the notice.
     */
    fun showFailedStatus() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE

        mIvBack.visibility = View.GONE

        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/states_failure_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        tvBack.isClickable = true
        tvBack.text = StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
        tvResult.text = MDKTools.getString("pay_failed")
        tvNotice.text = StringUtils.safeFormat(MDKTools.getString("pay_failed_notice"), productName)

    }

    fun showNoPayWay() {
        // Requires line to be assigned and laid out in a LinearLayout, or the lateinit read or the
        // cast throws.
        val params = line.layoutParams as LinearLayout.LayoutParams
        params.topMargin = getPx(30)
        line.requestLayout()
    }

    /**
     * Timed-out state. It uses a warning icon and the time-out title, but keeps the loading notice
     * text, unlike the failed and success states.
     */
    fun showNoResult() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE

        mIvBack.visibility = View.GONE

        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/states_warning_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        tvBack.isClickable = true
        tvBack.text = StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
        tvResult.text = MDKTools.getString("pay_time_out")
        tvNotice.text = MDKTools.getString("pay_loading_notice")
    }

    /**
     * Success state. It works like showFailedStatus, with the success icon and texts, and the
     * product name formatted into the notice.
     */
    fun showSuccessStatus() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE

        mIvBack.visibility = View.GONE

        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIconPath("sdk/img/states_success_default.png"),
                getPx(96),
                getPx(96)
            )
        )
        tvBack.isClickable = true
        tvBack.text = StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "")
        tvResult.text = MDKTools.getString("pay_success")
        tvNotice.text =
            StringUtils.safeFormat(MDKTools.getString("pay_success_notice"), productName)

    }
}
