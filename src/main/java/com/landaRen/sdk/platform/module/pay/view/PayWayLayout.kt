/*
 * Builds a vertical payment picker with one row per offered pay way (Alipay, WeChat, Huabei),
 * inset divider lines between rows and a pay button at the bottom. Each row's right-hand radio
 * image is kept in ivAlipay, ivWechat or ivHuaBei, and these three fields are the shared selection
 * state. Row clicks, the initial choice in init and setAliPay each select one of them and clear
 * the rest. The button reads that state to decide which pay-way code to hand to payClick.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

class PayWayLayout(context: Context?, payWays: IntArray, payWayEntity: CheckPayWayEntity) : LinearLayout(context) {

    companion object {
        const val ID_ICON = 1
        const val ID_PAY_TEXT = 2
        const val ID_CHECKBOX = 3
    }

    /**
     * Called by the pay button with the selected pay-way code; the default does nothing, so the
     * owner must assign it before the user can tap pay.
     */
    var payClick: ((Int) -> Unit) = {
        //default callback
    }

    /**
     * Each radio image is null when its pay way is not in payWays, which is why every access below
     * is null-safe.
     */
    var ivWechat: ImageView? = null
    var ivAlipay: ImageView? = null
    var ivHuaBei: ImageView? = null

    init {
        orientation = VERTICAL
        var isAliPayChecked = false
        if (payWays.contains(PayActivity.ALI_PAY)) {
            // The recommend tag depends on the marketing key, while the right-hand text depends on
            // the marketing content; createItem chooses between them.
            val marketingLabel = !TextUtils.isEmpty(payWayEntity.aliPayMarketingKey)
            isAliPayChecked = payWayEntity.aliPayChecked
            val marketingText = payWayEntity.aliPayMarketingContent
            addView(createItem(Icon.getIconPath("sdk/img/payment_alipay_default.png"), MDKTools.getString("pay_ali"), marketingLabel, marketingText))
            addView(createLine(true))
        }
        if (payWays.contains(PayActivity.WECHAT_PAY)) {
            addView(createItem(Icon.getIconPath("sdk/img/payment_wechat_default.png"), MDKTools.getString("pay_wechat")))
            addView(createLine(true))
        }
        // Rows are added in the fixed order Alipay, WeChat, Huabei, each followed by a divider.
        if (payWays.contains(PayActivity.HUA_BEI_PAY)) {
            addView(createItem(Icon.getIconPath("sdk/img/payment_huabei_default.png"), MDKTools.getString("pay_huabei")))
            addView(createLine(true))
        } else {
            // Without Huabei, the last child is the divider after the previous row; removing it
            // keeps a line from sitting directly above the button.
            val childCount = childCount
            removeViewAt(childCount - 1)
        }
        addView(createBtn())
        // The last saved choice is read here, and setAliPay is the only code shown that writes it;
        // a value of -1 is treated the same as ALI_PAY below.
        var payMethod = PreferenceTools.getInt(context!!,"pay_way")
        if (isAliPayChecked) {//阿里推荐标签支付方式
            payMethod = PayActivity.ALI_PAY
        }
        // Any value other than -1, ALI_PAY or WECHAT_PAY falls through to the Huabei branch.
        if(payMethod == -1 || payMethod == PayActivity.ALI_PAY)
        {
            ivWechat?.isSelected = false
            ivAlipay?.isSelected = true
            ivHuaBei?.isSelected = false
        }
        else if(payMethod == PayActivity.WECHAT_PAY)
        {
            ivWechat?.isSelected = true
            ivAlipay?.isSelected = false
            ivHuaBei?.isSelected = false
        }
        else
        {
            ivWechat?.isSelected = false
            ivAlipay?.isSelected = false
            ivHuaBei?.isSelected = true
        }
        // If the chosen way has no row, its image is null and nothing got selected. For example, a
        // saved WECHAT_PAY with payWays = [ALI_PAY] selects nothing above, so the first existing
        // image in the order Alipay, WeChat, Huabei is selected here.
        if (ivWechat?.isSelected != true && ivAlipay?.isSelected != true && ivHuaBei?.isSelected != true)
            (ivAlipay ?: ivWechat ?: ivHuaBei)?.isSelected = true
        val config = com.landaRen.sdk.platform.config.MDKConfig.getInstance()
        // A custom font is applied only when a fonts path is configured, and any failure is logged
        // and ignored.
        if (!TextUtils.isEmpty(config.fontsPath)) {
            try {
                val config = com.landaRen.sdk.platform.config.MDKConfig.getInstance()
                Tools.applyFont(this, config.fontsPath, ComboFontManager.createTypeface(getContext()))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }

        }
    }

    /**
     * Assigned by createBtn during init, so resetPayState can rely on it after construction.
     */
    lateinit var btnPay: PayLoadingBtn

    private fun createBtn(): View {
        btnPay = PayLoadingBtn(context)
        val h = getPx(80)
        val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h)
        lp.setMargins(0, getPx(32), 0, getPx(8))
        btnPay.layoutParams = lp
        // Switches the button to loading before reporting. WeChat is checked first, then Alipay,
        // and any other state reports HUA_BEI_PAY.
        btnPay.setOnClickListener {
            btnPay.showLoading()
            if (ivWechat != null && ivWechat!!.isSelected)
                payClick(PayActivity.WECHAT_PAY)
            else if (ivAlipay != null && ivAlipay!!.isSelected)
                payClick(PayActivity.ALI_PAY)
            else
                payClick(PayActivity.HUA_BEI_PAY)
        }
        return btnPay
    }

    /**
     * Returns a divider one design unit tall; with margin set, it is indented 55 design units from
     * the left.
     */
    private fun createLine(margin: Boolean = false): View {
        val line = TextView(context)
        line.setBackgroundColor(UIConfigCenter.Colors.VERTICAL_LINE)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, getPx(1))
        line.layoutParams = lp
        if (margin)
            lp.setMargins(getPx(55), 0, 0, 0)
        return line
    }

    /**
     * Builds an 88-unit row with the icon at left, the label to its right, an optional marketing
     * view and a radio image at the right edge. The icon path, compared with the WeChat and Alipay
     * paths, decides which field receives the radio; any other path is treated as Huabei.
     */
    private fun createItem(icon: String, text: String, isMarketingLabel: Boolean = false, marketingText: String? = ""): View {
        val root = RelativeLayout(context)
        root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getPx(88))
        //图标
        val ivIcon = ImageView(context)
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(44), getPx(44)))
        val iconParam = RelativeLayout.LayoutParams(getPx(44), getPx(44))
        ivIcon.layoutParams = iconParam
        // Every row reuses the same three IDs, which works because the RIGHT_OF and LEFT_OF rules
        // only look at siblings inside this row's RelativeLayout.
        ivIcon.id = ID_ICON
        iconParam.addRule(RelativeLayout.CENTER_VERTICAL)
        root.addView(ivIcon)
        //文本
        val tvText = ViewUtils.createTextViewPX(context, getPx(Text.SIZE_28), UIConfigCenter.Colors.TITLE_TEXT, text)
        val textParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        tvText.layoutParams = textParam
        tvText.id = ID_PAY_TEXT
        textParam.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        textParam.setMargins(getPx(18), 0, 0, 0)
        textParam.addRule(RelativeLayout.CENTER_VERTICAL)
        root.addView(tvText)
        // A key with empty content shows the "推荐" tag, and non-empty content shows as right-hand
        // text whatever the key is. Only the Alipay row passes these arguments; the defaults false
        // and "" show neither.
        if (isMarketingLabel && TextUtils.isEmpty(marketingText)) {
            val bg = RoundCorner(UIConfigCenter.Colors.TAG_BG, getPx(6))
            val recommend = TextView(context)
            recommend.setBackgroundDrawable(bg)
            val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            recommend.layoutParams = param
            recommend.text = "推荐"
            recommend.setPadding(getPx(8), 0, getPx(8), 0)
            recommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_20).toFloat())
            recommend.setTextColor(Color.parseColor("#ffffff"))
            recommend.gravity = Gravity.CENTER
            param.addRule(RelativeLayout.RIGHT_OF, ID_PAY_TEXT)
            param.addRule(RelativeLayout.CENTER_VERTICAL)
            param.marginStart = getPx(8)
            root.addView(recommend)
        } else if (!TextUtils.isEmpty(marketingText)) {
            val tvRightText = ViewUtils.createTextViewPX(context, getPx(Text.SIZE_24), UIConfigCenter.Colors.WARNING_TEXT, marketingText)
            // The text is placed in a fixed 192 by 28 box left of the radio image, kept to one
            // line and ellipsized at the end.
            val rightTextParams = RelativeLayout.LayoutParams(getPx(192), getPx(28))
            // ID_CHECKBOX is added further down, but RelativeLayout resolves this rule at layout
            // time, so adding it later is fine.
            rightTextParams.addRule(RelativeLayout.LEFT_OF, ID_CHECKBOX)
            rightTextParams.setMargins(0, 0, getPx(22), 0)
            rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL)
            tvRightText.layoutParams = rightTextParams
            tvRightText.includeFontPadding = false
            tvRightText.setSingleLine(true)
            tvRightText.ellipsize = TextUtils.TruncateAt.END
            tvRightText.gravity = Gravity.RIGHT
            root.addView(tvRightText)
        }
        val ivCheck = ImageView(context)
        val ws = getPx(40)
        val checkParam = RelativeLayout.LayoutParams(ws, ws)
        checkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        checkParam.addRule(RelativeLayout.CENTER_VERTICAL)
        ivCheck.layoutParams = checkParam
        ivCheck.id = ID_CHECKBOX
        // The radio's appearance follows isSelected through this two-drawable pair, so selecting a
        // pay way only needs to set isSelected.
        ivCheck.setImageDrawable(DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/radiobtn_default.png"), getPx(40), getPx(40)),
                DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/radiobtn_pressed.png"), getPx(40), getPx(40))))
        root.addView(ivCheck)
        if (icon == Icon.getIconPath("sdk/img/payment_wechat_default.png")) {
            ivWechat = ivCheck
        } else if (icon == Icon.getIconPath("sdk/img/payment_alipay_default.png")) {
            ivAlipay = ivCheck
        } else {
            ivHuaBei = ivCheck
        }
        // Selects this row's radio and clears the other two. Unlike setAliPay, this does not save
        // the choice to preferences.
        root.setOnClickListener {
            when (icon) {
                Icon.getIconPath("sdk/img/payment_wechat_default.png") -> {
                    ivWechat?.isSelected = true
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = false
                }
                Icon.getIconPath("sdk/img/payment_alipay_default.png") -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = true
                    ivHuaBei?.isSelected = false
                }
                else -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = true
                }
            }

        }
        return root
    }

    /**
     * Converts a design-unit size to pixels for the current screen.
     */
    private fun getPx(d: Int): Int {
        return ScreenUtils.getDesignPx(context, d)
    }

    /**
     * Reverses the showLoading call made by the pay button's click.
     */
    fun resetPayState() {
        btnPay.showPay()
    }

    /**
     * Selects Alipay and saves ALI_PAY under "pay_way", so the next init also starts on Alipay.
     */
    fun setAliPay() {
        ivWechat?.isSelected = false
        ivAlipay?.isSelected = true
        ivHuaBei?.isSelected = false
        PreferenceTools.saveInt(context.applicationContext, "pay_way", PayActivity.ALI_PAY)
    }
}
