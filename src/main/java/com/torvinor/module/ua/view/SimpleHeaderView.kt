/*
 * Builds a header bar in code with a back icon on the left, a centered title, and a close icon on
 * the right, all sized in design pixels through getPx. Clicks on the two icons call backListener
 * and closeListener. Those lambdas are read only when a click happens, so callers can assign them
 * after construction. Icon widths are picked once, from the orientation at construction time, and
 * setHeader replaces the title text later.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    /**
     * Defaults to a no-op. The back click reads this property on every click, so a lambda assigned
     * after construction takes effect.
     */
    var backListener = {}
    var closeListener = {}
    /**
     * Assigned in init before setHeader can run, so the safe calls never skip in practice.
     */
    var title: TextView? = null

    init {
        //左侧后退
        val backView = ImageView(context).apply {
            // The touch area is 82 design px wide in portrait and 114 in landscape. Height matches
            // the bar in both cases.
            layoutParams = if (isScreenOrientationPortrait(context)) RelativeLayout.LayoutParams(
                getPx(82),
                ViewGroup.LayoutParams.MATCH_PARENT
            ) else RelativeLayout.LayoutParams(
                getPx(114),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Loads the default and pressed images from sdk/img, each at 34 by 34 design px, and
            // passes them to newClickedDrawable.
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        "sdk/img/webview_nav_left_default.png",
                        getPx(34),
                        getPx(34)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        "sdk/img/webview_nav_left_pressed.png",
                        getPx(34),
                        getPx(34)
                    )
                )
            )
            // CENTER_INSIDE keeps the 34 px icon centered inside the wider touch area.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener {
                backListener()
            }
        }
        // This cast holds because the layoutParams assigned just above are
        // RelativeLayout.LayoutParams.
        val leftParam = backView.layoutParams as LayoutParams
        leftParam.addRule(CENTER_VERTICAL)
        addView(backView)

        //标题
        title = ViewUtils.createTextView(
            context,
            getPx(Text.SIZE_26),
            0xFF333333.toInt(),
            titleName
        )
        // WRAP_CONTENT with CENTER_IN_PARENT centers the title on the whole bar, not in the gap
        // between the icons.
        val titleParam = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        title?.layoutParams = titleParam
        // The rule is added after assignment, which still works because title holds this same
        // params object.
        titleParam.addRule(CENTER_IN_PARENT)
        addView(title)
        //右侧关闭
        val rightView = ImageView(context).apply {
            // The close area is 92 design px in portrait and 124 in landscape, 10 px wider than
            // the back area in each case.
            layoutParams = if (isScreenOrientationPortrait(context)) RelativeLayout.LayoutParams(
                getPx(92),
                ViewGroup.LayoutParams.MATCH_PARENT
            ) else RelativeLayout.LayoutParams(
                getPx(124),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        "sdk/img/webview_nav_close_default.png",
                        getPx(34),
                        getPx(34)
                    ),
                    DrawableUtils.getDrawable(
                        context,
                        "sdk/img/webview_nav_close_pressed.png",
                        getPx(34),
                        getPx(34)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        val rightParam = rightView.layoutParams as LayoutParams
        // Pins the close icon to the right edge, while the back icon stays at the default left.
        rightParam.addRule(ALIGN_PARENT_RIGHT)
        rightParam.addRule(CENTER_VERTICAL)
        rightView.setOnClickListener {
            closeListener()
        }
        addView(rightView)
    }

    /**
     * Turns a design-size value into device pixels through ScreenUtils.getDesignPx.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    /**
     * Reads the current configuration. It is only called during init, so later rotations do not
     * resize the icons.
     */
    private fun isScreenOrientationPortrait(context: Context): Boolean {
        val resources = context.resources
        val configuration = resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun setHeader(header: String) {
        title?.text = header
    }

}
