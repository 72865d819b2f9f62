/*
 * Builds a vertical panel that offers alternative payment options. It shows a prompt title and
 * then up to three full-width buttons, chosen from the given pay-way codes, and reports the tapped
 * one through a callback. The constructor decides which buttons exist and in what order,
 * createPayBtn builds each button, and px converts every size from design units. Each button is
 * kept in a nullable field so that lockBtn can toggle it later. payClick should be assigned before
 * the user taps; until then, taps go to the default no-op.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

class NoPayWayLayout(context: Context, payWays: IntArray) : LinearLayout(context) {

    /**
     * Receives the PayActivity code of the tapped button (WECHAT_PAY, ALI_PAY or HUA_BEI_PAY).
     */
    var payClick: (Int) -> Unit = {}

    /**
     * Each of these fields stays null unless its pay way was in payWays and was built by the
     * constructor, so callers must null-check them.
     */
    var wxPayView: RelativeLayout? = null
    var aliPayView: RelativeLayout? = null
    var huabeiPayView: RelativeLayout? = null

    init {
        setPadding(0, px(20), 0, px(46))
        orientation = LinearLayout.VERTICAL
        val title = ViewUtils.createTextViewSP(
            context, Text.SIZE_28 / 2, Color.parseColor("#999999"), MDKTools.getString("pay_choose_new_way")
        )
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        title.layoutParams = params
        // Replaces the grey colour given at creation with the configured title colour.
        title.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        addView(title)

        // The first matching branch wins, which fixes the order as ali, then wechat, then huabei.
        // The first button gets a top margin of px(18) and each later one px(29). For example,
        // with payWays holding WECHAT_PAY and HUA_BEI_PAY, the ali branch is skipped, wechat is
        // built at 18 and huabei at 29. If none of the three codes is present, only the title is
        // shown.
        when {
            payWays.contains(PayActivity.ALI_PAY) -> {
                aliPayView = createPayBtn(
                    context,
                    Color.parseColor("#00A0E8"),
                    Color.parseColor("#0092D6"),
                    MDKTools.getString("pay_ali"),
                    Icon.getIconPath("sdk/image/mdk/normal/alipay_white_bg.png"),
                    px(12),
                    px(18)
                )
                addView(aliPayView)
                // Wechat passes isAliPay = false so that it gets the wechat nine-patch backgrounds
                // instead of the alipay ones.
                if (payWays.contains(PayActivity.WECHAT_PAY)) {
                    wxPayView = createPayBtn(
                        context,
                        Color.parseColor("#00C800"),
                        Color.parseColor("#00B300"),
                        MDKTools.getString("pay_wechat"),
                        Icon.getIconPath("sdk/image/mdk/normal/wechat_white_bg.png"),
                        px(11),
                        px(29),
                        false
                    )
                    addView(wxPayView)
                }
                if (payWays.contains(PayActivity.HUA_BEI_PAY)) {
                    // Huabei keeps the default isAliPay = true, so it shares the alipay
                    // backgrounds and only differs by its label and icon.
                    huabeiPayView = createPayBtn(
                        context,
                        Color.parseColor("#00A0E8"),
                        Color.parseColor("#0092D6"),
                        MDKTools.getString("pay_huabei"),
                        Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"),
                        px(11),
                        px(29)
                    )
                    addView(huabeiPayView)
                }
            }
            payWays.contains(PayActivity.WECHAT_PAY) -> {
                wxPayView = createPayBtn(
                    context,
                    Color.parseColor("#00C800"),
                    Color.parseColor("#00B300"),
                    MDKTools.getString("pay_wechat"),
                    Icon.getIconPath("sdk/image/mdk/normal/wechat_white_bg.png"),
                    px(11),
                    px(18),
                    false
                )
                addView(wxPayView)
                if (payWays.contains(PayActivity.HUA_BEI_PAY)) {
                    huabeiPayView = createPayBtn(
                        context,
                        Color.parseColor("#00A0E8"),
                        Color.parseColor("#0092D6"),
                        MDKTools.getString("pay_huabei"),
                        Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"),
                        px(11),
                        px(29)
                    )
                    addView(huabeiPayView)
                }
            }
            payWays.contains(PayActivity.HUA_BEI_PAY) -> {
                huabeiPayView = createPayBtn(
                    context, Color.parseColor("#00A0E8"), Color.parseColor("#0092D6"),
                    MDKTools.getString("pay_huabei"),
                    Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"), px(11), px(18)
                )
                addView(huabeiPayView)
            }
        }
        // Runs after every child is added, so the custom font reaches the button labels too; any
        // failure is only logged and leaves the default typeface.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(
                    this, MDKConfig.getInstance().fontsPath, ComboFontManager.createTypeface(context)
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * intervals is the gap between the icon and the label, marginTop is the space above the
     * button, and isAliPay picks which background image set is used.
     */
    private fun createPayBtn(
        context: Context, normalColor: Int, pressedColor: Int, title: String,
        icon: String, intervals: Int, marginTop: Int, isAliPay: Boolean = true
    ): RelativeLayout {
        val btnLayout = RelativeLayout(context)
        val btnParams = LayoutParams(LayoutParams.MATCH_PARENT, px(80))
        btnParams.setMargins(0, marginTop, 0, 0)
        btnLayout.layoutParams = btnParams
        btnLayout.isClickable = true
        // Maps the click back to a pay code by comparing title with the localized strings. A title
        // that matches none of them fires no callback, and if two strings were equal, the earlier
        // branch would win.
        btnLayout.setOnClickListener { v ->
            when (title) {
                MDKTools.getString("pay_wechat") -> payClick(PayActivity.WECHAT_PAY)
                MDKTools.getString("pay_ali") -> payClick(PayActivity.ALI_PAY)
                MDKTools.getString("pay_huabei") -> payClick(PayActivity.HUA_BEI_PAY)
            }
        }

        val bgDrawable: Drawable?
        val pressDrawable: Drawable?
        if (isAliPay) {
            bgDrawable = DrawableUtils.getNineDrawableForMainStyleButton(context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_alipay.9.png"), px(78))
            pressDrawable = DrawableUtils.getNineDrawableForMainStyleButton(context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_alipay_pressed.9.png"), px(78))
        } else {
            bgDrawable = DrawableUtils.getNineDrawableForMainStyleButton(context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_wechat_pay.9.png"), px(78))
            pressDrawable = DrawableUtils.getNineDrawableForMainStyleButton(context,
                Icon.getIconPath("sdk/image/mdk/normal/btn_wechat_pay_pressed.9.png"), px(78))
        }
        // If either nine-patch image fails to load, the button falls back to flat rounded
        // drawables with px(4) corners. This is the only place normalColor and pressedColor are
        // used.
        if (bgDrawable != null && pressDrawable != null) {
            btnLayout.background = DrawableUtils.newClickedDrawable(bgDrawable, pressDrawable)
        } else {
            btnLayout.background =
                DrawableUtils.newClickedDrawable(RoundCorner(normalColor, px(4)), RoundCorner(pressedColor, px(4)))
        }

        // The icon and label sit in a wrap-content horizontal row that is centred inside the
        // button.
        val textLayout = LinearLayout(context)
        val textLayoutParams =
            RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        textLayout.layoutParams = textLayoutParams
        btnLayout.addView(textLayout)

        val iconView = ImageView(context)
        iconView.layoutParams = LinearLayout.LayoutParams(px(44), px(44))
        iconView.setImageDrawable(DrawableUtils.getDrawable(context, icon, px(44), px(44)))
        textLayout.addView(iconView)

        val textTitleView = ViewUtils.createTextViewSP(context, Text.SIZE_28 / 2, Color.WHITE, title)
        val titleParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textTitleView.layoutParams = titleParams
        titleParams.setMargins(intervals, 0, 0, 0)
        titleParams.gravity = Gravity.CENTER_VERTICAL
        textLayout.addView(textTitleView)

        // Looks up a per-class resource map keyed by this class's name. If it contains
        // "payWayColor", that value, parsed with str2Hex and toInt, replaces the white label
        // colour.
        val fontsMap = MDKConfig.getInstance().getCurrentGameResource(this::class.java.name)
        val color = fontsMap["payWayColor"]
        if (fontsMap.containsKey("payWayColor")) {
            textTitleView.setTextColor(StringUtils.str2Hex(color).toInt())
        }
        return btnLayout
    }

    /**
     * Converts a design-unit value to device pixels; every dimension in this class goes through
     * it.
     */
    private fun px(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }

    /**
     * Passing true makes every button that exists non-clickable, and false restores it; buttons
     * that were never created are skipped by the safe calls.
     */
    fun lockBtn(lock: Boolean) {
        aliPayView?.isClickable = !lock
        wxPayView?.isClickable = !lock
        huabeiPayView?.isClickable = !lock
    }
}
