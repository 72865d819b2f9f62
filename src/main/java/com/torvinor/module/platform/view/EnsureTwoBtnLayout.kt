/*
 * Builds the whole view tree in init: a translucent black frame filling the screen, holding a
 * white rounded panel with the notice above a row of two buttons. All sizes go through px, so they
 * scale from design pixels. A button does nothing when clicked until its callback is set.
 * leftButton is public so an owner can hide it. A null context throws at construction, because of
 * context!! in the superclass call.
 */
package com.torvinor.module.platform.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils

/**
 * A notice with a left (cancel) and a right (confirm) button, centred on a dimmed full screen;
 * sizes are design pixels of the SDK screens.
 */
class EnsureTwoBtnLayout(
    context: Context?,
    notice: String,
    leftBtn: String,
    rightBtn: String
) : FrameLayout(context!!) {

    /** The left (cancel or close) button. */
    val leftButton: Button
    private val rightButton: Button

    init {
        setBackgroundColor(Color.parseColor("#99000000"))
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = px(40f)
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = px(16f).toFloat()
            }
        }
        panel.addView(TextView(context).apply {
            text = notice
            setTextColor(Color.parseColor("#333333"))
            gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        leftButton = Button(context).apply { text = leftBtn }
        rightButton = Button(context).apply { text = rightBtn }
        // Width 0 with weight 1f splits the row equally between the two buttons. If the left
        // button is set to GONE, it drops out of the layout and the right button takes the whole
        // row.
        buttons.addView(leftButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(rightButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        panel.addView(buttons, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = px(30f)
        })
        // The panel is 600 design pixels wide and centred in the frame; its height follows the
        // notice text and the buttons.
        addView(panel, LayoutParams(px(600f), LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun px(design: Float): Int = ScreenUtils.getDesignPx(context, design)

    fun setLeftCallback(callback: () -> Unit) {
        // setOnClickListener keeps only one listener, so calling this again replaces the earlier
        // callback.
        leftButton.setOnClickListener { callback() }
    }

    fun setRightCallback(callback: () -> Unit) {
        rightButton.setOnClickListener { callback() }
    }
}
