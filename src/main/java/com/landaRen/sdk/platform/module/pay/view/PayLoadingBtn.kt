/*
 * A payment button that switches between an idle state and a busy state with a spinning icon. The
 * constructor builds a centered horizontal row holding a hidden loading image and a label. It also
 * sets up one endlessly repeating rotation and defers the background to a posted task. showLoading
 * and showPay change the icon visibility, label text, clickability and animation together, so
 * callers should use that pair rather than change those views directly.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager

class PayLoadingBtn(context: Context) : RelativeLayout(context) {

    lateinit var ivLoading: ImageView
    lateinit var tvNotice: TextView
    lateinit var animation: RotateAnimation

    init {
        // Pivots at 0.5 relative to the view spin the icon around its own center. A linear
        // interpolator with 500 ms per turn keeps the speed even, and INFINITE with RESTART keeps
        // it going until clearAnimation is called.
        animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 500
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.RESTART
        animation.repeatCount = Animation.INFINITE
        // The layout must be clickable itself so that it takes taps and its selector background
        // shows the pressed image; showLoading turns this off.
        isClickable = true
        // The background is built after layout, since the half-circle variant needs the view height
        this.post(object : Runnable {
            override fun run() {
                // Both branches make a default/pressed selector from the same two images; only the
                // half-circle path passes the measured height.
                if (DrawableUtils.isHalfCircleMainButton(context)) {
                    this@PayLoadingBtn.setBackgroundDrawable(DrawableUtils.newSelector(
                        DrawableUtils.createHalfCircleNinePatch(
                            this@PayLoadingBtn.context,
                            Icon.getIconPath("sdk/img/m_btn_primary_default.png"),
                            this@PayLoadingBtn.height
                        ),
                        DrawableUtils.createHalfCircleNinePatch(
                            this@PayLoadingBtn.context,
                            Icon.getIconPath("sdk/img/m_btn_primary_pressed.png"),
                            this@PayLoadingBtn.height
                        )
                    ))
                } else {
                    this@PayLoadingBtn.setBackgroundDrawable(DrawableUtils.newSelector(
                        DrawableUtils.createNinePatch(this@PayLoadingBtn.context, Icon.getIconPath(
                            "sdk/img/m_btn_primary_default.png")),
                        DrawableUtils.createNinePatch(this@PayLoadingBtn.context, Icon.getIconPath(
                            "sdk/img/m_btn_primary_pressed.png"))
                    ))
                }
            }
        })
        val linearLayout = LinearLayout(context)
        val layoutParams =
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centering the row as a whole means the label moves sideways when the icon appears, so
        // icon and text stay centered together.
        layoutParams.addRule(CENTER_IN_PARENT)
        linearLayout.layoutParams = layoutParams

        ivLoading = ViewUtils.createImageView(context, Icon.getIconPath("sdk/img/loading_wbg_default.png"), getPx(36), getPx(36))
        val loadingParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loadingParams.gravity = Gravity.CENTER_VERTICAL
        // GONE rather than INVISIBLE, so in the idle state the 36-unit icon and its 21-unit right
        // margin take no space and the label alone sits centered.
        ivLoading.visibility = View.GONE
        loadingParams.rightMargin = getPx(21)
        ivLoading.layoutParams = loadingParams
        linearLayout.addView(ivLoading)

        // The initial text matches what showPay sets, so a fresh button and a reset button look
        // the same.
        tvNotice = ViewUtils.createTextViewPX(
                context,
                getPx(Text.SIZE_28),
                UIConfigCenter.Colors.BTN_TEXT_PRIMARY,
                MDKTools.getString("go_pay")
        )
        val textParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textParams.gravity = Gravity.CENTER_VERTICAL
        tvNotice.layoutParams = textParams
        linearLayout.addView(tvNotice)

        this.addView(linearLayout)

        // The custom font is applied only when a fonts path is configured; any exception is only
        // logged at debug level, and the view keeps its default typeface.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(this, MDKConfig.getInstance().fontsPath,
                        ComboFontManager.createTypeface(this.context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Converts design units to pixels through ScreenUtils; it is used for the icon size, the icon
     * margin and the text size.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getDesignPx(context, dp)
    }

    fun showLoading() {
        ivLoading.visibility = View.VISIBLE
        tvNotice.text = MDKTools.getString("pay_turn")
        // Clicks are disabled while the icon spins, so taps are ignored until showPay enables them
        // again.
        this.isClickable = false
        ivLoading.startAnimation(animation)
    }

    fun showPay() {
        ivLoading.visibility = View.GONE
        // Hiding the icon does not stop the infinite rotation; clearAnimation detaches it, so the
        // next showLoading starts it again from zero.
        ivLoading.clearAnimation()
        this.isClickable = true
        tvNotice.text = MDKTools.getString("go_pay")
    }
}
