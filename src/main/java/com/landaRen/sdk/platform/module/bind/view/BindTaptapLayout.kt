/*
 * A centred card that asks the user to bind a TapTap account, with a tips line, a bind button and
 * a register text link. getContentView builds the card by calling the three create methods in
 * display order, and forwards their clicks to one shared OnClickListener. Every method first asks
 * m__m whether its index is redirected; if so, it returns the dispatched result instead of running
 * its own body. The listener may be set before or after the view is built, because clicks read it
 * only when they happen.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * <pre>
 *     desc  : 绑定taptap账号
 * </pre>
 */
class BindTaptapLayout constructor(context: Context) : SimpleLayout(context) {

    /**
     * Indices passed to m__m are 0 for getContentView, 1 to 3 for the three create methods and 4
     * for setOnBindClickListener. A null m__m makes every check false, so the normal body runs.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Filled in getContentView from the current game's resources, keyed by this class's fully
     * qualified name.
     */
    private var resource: Map<String, String>? = null

    interface OnClickListener {
        fun onBind()
        fun onRegister()
    }

    /**
     * Null by default, and a click with no listener set does nothing.
     */
    private var listener: OnClickListener? = null

    fun setOnBindClickListener(listener: OnClickListener?) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, arrayOf<Any?>(listener))
            return
        }
        this.listener = listener
    }

    private fun createTipsTextView(): TextView {
        if (m__m?.isRedirect(1) == true) {
            return m__m?.invocationDispatch(1, this, EmptyArgs.EMPTY) as TextView
        }
        val result = TextView(context)
        result.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // getPx converts the design size to real pixels, so the text scales with the screen.
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        result.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        result.text = MDKTools.getString("taptap_bind_tips")

        result.includeFontPadding=false
        return result

    }

    private fun createBindButton(): MainStyleButton {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(2, this, EmptyArgs.EMPTY) as MainStyleButton
        }
        val result = MainStyleButton(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78f)
        )
        lp.topMargin = ScreenUtils.getDesignPx(context, 44f)
        result.layoutParams = lp
        result.text = MDKTools.getString("taptap_bind")
        // The lambda reads the field on each click, so a listener set later is still used.
        result.setOnClickListener {
            listener?.onBind()
        }
        return result
    }

    private fun createRegisterTextButton(): TextView {
        if (m__m?.isRedirect(3) == true) {
            return m__m?.invocationDispatch(3, this, EmptyArgs.EMPTY) as TextView
        }
        val result = TextView(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val padding = getPx(15)
        result.setPadding(padding, padding, padding, padding)
        lp.topMargin = getPx(24)
        // With wrap-content width inside the vertical card, this gravity centres the link
        // horizontally.
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        result.layoutParams = lp
        result.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        result.text = MDKTools.getString("registe_by_taptap")
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        result.setOnClickListener {
            listener?.onRegister()
        }
        // The hex literal exceeds Int range, so Kotlin types it as Long, and toInt is needed to
        // get the ARGB Int.
        result.setTextColor(0xFF00B2FF.toInt())
        return result
    }

    override fun getContentView(): View {
        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, EmptyArgs.EMPTY) as View
        }
        resource = MDKConfig.getInstance().getCurrentGameResource(BindTaptapLayout::class.java.name)

        val rightView = LinearLayout(context)
        rightView.orientation = LinearLayout.VERTICAL
        // The card is a fixed 620 design pixels wide and as tall as its children, and it is
        // centred in a RelativeLayout parent.
        val rightViewLP = RelativeLayout.LayoutParams(getPx(620), RelativeLayout.LayoutParams.WRAP_CONTENT)
        rightViewLP.addRule(RelativeLayout.CENTER_IN_PARENT)

        rightView.background = DrawableUtils.getDrawable(context,
            Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png"),
            ScreenUtils.getLayoutWidth(context),
            ScreenUtils.getLayoutHeight(context))
        rightView.layoutParams = rightViewLP

        // The order of these calls sets the vertical order: tips, then bind button, then register
        // link.
        rightView.addView(createTipsTextView())
        rightView.addView(createBindButton())
        rightView.addView(createRegisterTextButton())
        val config = MDKConfig.getInstance()
        // Fonts are applied only when a fonts path is configured. Any exception is printed and
        // ignored, so the card is still returned.
        if (!TextUtils.isEmpty(config.getFontsPath())) {
            //加载字体
            try {
                Tools.applyFont(
                    this,
                    MDKConfig.getInstance().getFontsPath(),
                    ComboFontManager.createTypeface(
                        context
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return rightView
    }
}
