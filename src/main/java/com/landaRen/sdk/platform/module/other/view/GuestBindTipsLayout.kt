/*
 * Builds a notice panel inside SimpleLayout's frame: a centred text stacked above one full-width
 * button. Callers fill the text and the button label and attach listeners afterwards. Every setter
 * except setCloseListener uses a view that only getContentView creates, so getContentView must run
 * first.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.torvinor.support.base.UIConfigCenter

/** A notice with one button, e.g. "the guest account is now bound to <phone>". */
class GuestBindTipsLayout(context: Context) : SimpleLayout(context) {
    /**
     * lateinit: reading tips or button before getContentView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tips: TextView
    private lateinit var button: MainStyleButton

    override fun getContentView(): View {
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        tips = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            // COMPLEX_UNIT_PX takes getPx(28) as raw pixels, so the system font scale is not
            // applied on top.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
            // Adds 0 px and multiplies by 1.5, so each line is one and a half times the font's
            // normal height.
            setLineSpacing(0f, 1.5f)
        }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        content.addView(tips, LinearLayout.LayoutParams(-1, -2).apply { topMargin = getPx(16) })
        button = MainStyleButton(context)
        content.addView(button, LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(40) })
        return content
    }

    fun setTipsText(text: String?) {
        tips.text = text
    }

    fun setButtonText(text: String?) {
        button.text = text
    }

    fun setClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }

    /**
     * This goes to SimpleLayout's close control, not to the button.
     */
    fun setCloseListener(listener: OnClickListener?) {
        setCloseOnClickListener(listener)
    }
}
