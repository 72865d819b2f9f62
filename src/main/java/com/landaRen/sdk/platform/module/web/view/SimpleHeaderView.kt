/*
 * Builds a web-page header bar inside a RelativeLayout: a back icon on the left edge, a centered
 * title and a close icon on the right edge, all created once in the initializer. A tap on either
 * icon calls the lambda stored in backListener or closeListener at the moment of the tap, so
 * callers can assign these after construction. Every size passes through getPx, and the widths of
 * the icon slots depend on whether the configuration is portrait. Each accessor and helper first
 * asks the hotfix director whether its member index is redirected, and if so returns the
 * dispatched result instead of running its own body.
 */
package com.landaRen.sdk.platform.module.web.view

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {
    /**
     * Holds the TextView created in init, and setHeader writes its text through this property.
     */
    var title: TextView? = null
        get() {
            if (m__m?.isRedirect(4) == true) {
                return m__m?.invocationDispatch(4, this, arrayOf<Any?>()) as TextView?
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(5) == true) {
                m__m?.invocationDispatch(5, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }
    /**
     * Defaults to a no-op, so a tap before any assignment does nothing. The click handler reads
     * this property on each tap rather than capturing the lambda once.
     */
    var backListener: () -> Unit = {}
        get() {
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, arrayOf<Any?>()) as () -> Unit
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }
    /**
     * Same contract as backListener, for the close icon on the right.
     */
    var closeListener: () -> Unit = {}
        get() {
            if (m__m?.isRedirect(2) == true) {
                return m__m?.invocationDispatch(2, this, arrayOf<Any?>()) as () -> Unit
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(3) == true) {
                m__m?.invocationDispatch(3, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    companion object {
        // Hotfix runtime hook; when set, patched members are dispatched through it.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        val backIV = ImageView(context)
        val backParams: LayoutParams
        // Landscape gets a wider tap area, 114 design units against 82 in portrait. The -1 height
        // is MATCH_PARENT, so the slot spans the header's full height.
        if (isScreenOriatationPortrait(context)) {
            backParams = LayoutParams(getPx(82), -1)
        } else {
            backParams = LayoutParams(getPx(114), -1)
        }
        backIV.layoutParams = backParams
        // Normal and pressed images are combined into one clickable drawable, both sized to 34
        // design units. CENTER_INSIDE keeps the icon centered in the wider slot without enlarging
        // it.
        val ds = DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/web_back.png"), getPx(34), getPx(34)),
            DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/web_back_pressed.png"), getPx(34), getPx(34))
        )
        backIV.setImageDrawable(ds)
        backIV.scaleType = ImageView.ScaleType.CENTER_INSIDE
        backIV.setOnClickListener { backListener.invoke() }
        // No horizontal rule is added, so RelativeLayout leaves the back icon at the left edge.
        backParams.addRule(CENTER_VERTICAL)
        addView(backIV)


        title = ViewUtils.createTextView(
            context,
            getPx(Text.SIZE_26),
            -0xcccccd,
            titleName
        )
        val titleParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        title?.layoutParams = titleParams
        titleParams.addRule(CENTER_IN_PARENT)
        addView(title)


        val closeIv = ImageView(context)
        val closeParams: LayoutParams
        // The close slot is 92 or 124 design units wide, 10 wider than the back slot in each
        // orientation.
        if (isScreenOriatationPortrait(context)) {
            closeParams = LayoutParams(getPx(92), -1)
        } else {
            closeParams = LayoutParams(getPx(124), -1)
        }
        closeIv.layoutParams = closeParams
        val ds2 = DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/web_close.png"), getPx(34), getPx(34)),
            DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/web_close_pressed.png"), getPx(34), getPx(34))
        )
        closeIv.setImageDrawable(ds2)
        closeIv.scaleType = ImageView.ScaleType.CENTER_INSIDE
        closeParams.addRule(ALIGN_PARENT_RIGHT)
        closeParams.addRule(CENTER_VERTICAL)
        closeIv.setOnClickListener {
            closeListener.invoke()
        }
        addView(closeIv)
    }

    private fun getPx(designPx: Int): Int {
        if (m__m?.isRedirect(7) == true) {
            return m__m?.invocationDispatch(7, this, arrayOf(designPx)) as Int
        }
        return ScreenUtils.getDesignPx(context, designPx)
    }

    private fun isScreenOriatationPortrait(context: Context): Boolean {
        if (m__m?.isRedirect(8) == true) {
            return m__m?.invocationDispatch(8, this, arrayOf(context)) as Boolean
        }
        // 1 is Android's Configuration.ORIENTATION_PORTRAIT, so undefined or square orientations
        // take the landscape sizes.
        return context.resources.configuration.orientation == 1
    }

    fun setHeader(header: String) {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, arrayOf(header))
            return
        }
        // Does nothing while no title view is held.
        if (title != null) {
            title!!.text = header
        }
    }

}
