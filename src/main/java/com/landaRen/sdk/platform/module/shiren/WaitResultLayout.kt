/*
 * Builds a waiting panel: a transparent frame holding one centered vertical card with a title, a
 * spinning loading icon, a tip line and a time line. The constructor assembles the card in a fixed
 * top-to-bottom order. It keeps the time line's text view in a field so that refreshTime can later
 * rewrite it with a seconds count. Every size and margin passes through getPx, so spacing follows
 * the design scale rather than raw pixels.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.graphics.Color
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
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class WaitResultLayout(context: Context) : FrameLayout(context) {

    /**
     * Assigned only by createTimeInfo during init, so it is non-null once construction ends;
     * refreshTime writes through it with a safe call.
     */
    private var tvTime: TextView? = null

    init {
        layoutParams = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.TRANSPARENT)

        val container = LinearLayout(context).apply {
            // The card takes its width from ScreenUtils.getLayoutWidth and is centered inside the
            // wrap-content frame, while its height follows its children.
            layoutParams = FrameLayout.LayoutParams(
                ScreenUtils.getLayoutWidth(context),
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
            }

            orientation = LinearLayout.VERTICAL
            background = DrawableUtils.createNinePatch(
                context,
                Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
            )
        }

        addView(container)
        // The order of these calls sets the vertical order of the card's children.
        container.addView(createTitle())
        container.addView(createLoadingImage())
        container.addView(createLoadingTip())
        container.addView(createTimeInfo())
    }

    private fun createLoadingImage(): View {
        return ImageView(context).apply {
            val iconPath = Icon.getIconPath("sdk/img/loading_wbg_default.png")
            setImageDrawable(DrawableUtils.getDrawable(context, iconPath, getPx(64), getPx(64)))
            // With both pivots at 0.5 of the view's own size, the icon turns about its center,
            // making one full turn every 500 ms at constant speed and restarting from 0 degrees
            // forever.
            val rotateAnimation =
                RotateAnimation(
                    0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
            rotateAnimation.duration = 500
            rotateAnimation.fillAfter = true
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.repeatMode = Animation.RESTART
            rotateAnimation.repeatCount = Animation.INFINITE
            startAnimation(rotateAnimation)

            scaleType = ImageView.ScaleType.CENTER
            layoutParams = LinearLayout.LayoutParams(getPx(64), getPx(64)).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
                it.topMargin = getPx(40)
            }
        }
    }

    private fun createLoadingTip(): View {
        val tip = MDKTools.getString("real_people_search_result")
        return ViewUtils.createTextViewPX(
            context, getPx(Text.SIZE_32),
            UIConfigCenter.Colors.TITLE_TEXT, tip
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.topMargin = getPx(40)
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    /**
     * The return type is nullable only because the result comes from the nullable tvTime field
     * through a safe call.
     */
    private fun createTimeInfo(): View? {
        tvTime =
            ViewUtils.createTextViewPX(
                context, getPx(Text.SIZE_28),
                UIConfigCenter.Colors.BODY_TEXT, MDKTools.getString("real_people_wait_search_result")
            )

        return tvTime?.apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.topMargin = getPx(16)
                // As the last child of the card, this bottom margin supplies the card's bottom
                // spacing below the time line.
                it.bottomMargin = getPx(64)
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    private fun createTitle(): View {
        val title = MDKTools.getString("real_people_title")
        return ViewUtils.createTextViewPX(
            context, getPx(Text.SIZE_32),
            UIConfigCenter.Colors.TITLE_TEXT, title
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.topMargin = getPx(48)
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    /**
     * Converts a design value to pixels for this view's context.
     */
    private fun getPx(dp: Int) = ScreenUtils.getDesignPx(context, dp)

    /**
     * Replaces the time line's initial text with the tip string plus the count in parentheses; for
     * example, second = 30 gives the tip text followed by " (30)".
     */
    fun refreshTime(second: Int) {
        val timeTip =
            MDKTools.getString("real_people_search_result") + " (" + second + ")"
        tvTime?.text = timeTip
    }
}
