/*
 * Builds a fixed header bar: a back icon on the left, a centred title text and a close icon on the
 * right, all created once in init. The button widths depend on the screen orientation at
 * construction time, and every numeric size passes through getPx. Clicks call backListener or
 * closeListener, which callers assign after construction. setHeader later replaces the title text.
 */
package com.torvinor.module.notice.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Icon
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    /**
     * Scales a design-pixel value for the current screen through ScreenUtils; each numeric size
     * below goes through it.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    var title: TextView? = null
    /**
     * Defaults to a no-op. The click handler reads this field when the click happens, so assigning
     * it after construction takes effect.
     */
    var backListener: () -> Unit = {}
    var closeListener: () -> Unit = {}

    init {
        val backButton = ImageView(context)
        // Orientation is read only here, so this instance keeps the width it got at construction
        // (82 portrait, 114 landscape) even if the screen later rotates.
        if (isScreenOriatationPortrait(context)) {
            backButton.layoutParams = LayoutParams(getPx(82), LayoutParams.MATCH_PARENT)
        } else {
            backButton.layoutParams = LayoutParams(getPx(114), LayoutParams.MATCH_PARENT)
        }
        // The default and pressed images, both 34 by 34 design pixels, are passed to
        // newClickedDrawable as one pair.
        backButton.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIcon("sdk/img/webview_nav_left_default.png"),
                getPx(34),
                getPx(34)
            ),
            DrawableUtils.getDrawable(
                context,
                Icon.getIcon("sdk/img/webview_nav_left_pressed.png"),
                getPx(34),
                getPx(34)
            )
        )
        )
        backButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        backButton.setOnClickListener {
            backListener.invoke()
        }
        // The cast holds because layoutParams was set to RelativeLayout LayoutParams just above,
        // and the rule is added to that same object.
        val backButtonLayoutParams = backButton.layoutParams as LayoutParams
        backButtonLayoutParams.addRule(CENTER_VERTICAL)
        addView(backButton)

        title = ViewUtils.createTextView(context, getPx(Text.SIZE_24), Color.rgb(51, 51, 51), titleName)
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        title?.layoutParams = titleParams
        // Adding the rule after assigning titleParams still applies, since the view holds this
        // same object when it is laid out.
        titleParams.addRule(CENTER_IN_PARENT)
        addView(title)

        val closeButton = ImageView(context)
        if (isScreenOriatationPortrait(context)) {
            closeButton.layoutParams = LayoutParams(getPx(92), LayoutParams.MATCH_PARENT)
        } else {
            closeButton.layoutParams = LayoutParams(getPx(124), LayoutParams.MATCH_PARENT)
        }
        closeButton.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(
                context,
                Icon.getIcon("sdk/img/webview_nav_close_default.png"),
                getPx(34),
                getPx(34)
            ),
            DrawableUtils.getDrawable(
                context,
                Icon.getIcon("sdk/img/webview_nav_close_pressed.png"),
                getPx(34),
                getPx(34)
            )
        )
        )
        closeButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val closeButtonLayoutParams = closeButton.layoutParams as LayoutParams
        // Without ALIGN_PARENT_RIGHT the close button would sit at the left edge, over the back
        // button.
        closeButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT)
        closeButtonLayoutParams.addRule(CENTER_VERTICAL)

        closeButton.setOnClickListener {
            closeListener.invoke()
        }
        addView(closeButton)
    }

    private fun isScreenOriatationPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Replaces the text that init set from titleName. The null-safe call does nothing if a caller
     * has set title to null.
     */
    fun setHeader(header: String) {
        title?.text = header
    }
}
