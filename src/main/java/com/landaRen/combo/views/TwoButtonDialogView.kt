/*
 * Builds its whole view tree once in init from the texts passed to the constructor, so changing a
 * text later means building a new view. Padding, corner radius and the content's spacing all come
 * from one design-px value. Each button looks up the listener only when clicked, so
 * setOnClickListener may be called after construction.
 */
package com.landaren.combo.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.UIConfigCenter

/**
 * The view of the combo's two-button dialog (TwoButtonDialog): a title, a content text, and a
 * left and a right button whose clicks go to the listener.
 */
class TwoButtonDialogView(
    context: Context,
    titleText: String?,
    contentText: String?,
    leftBtnText: String?,
    rightBtnText: String?
) : LinearLayout(context) {

    interface OnClickListener {
        fun onLeftButtonClick()
        fun onRightButtonClick()
    }

    /**
     * Null until set; a click with no listener does nothing.
     */
    private var listener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    init {
        orientation = VERTICAL
        // The corner radius and the content's top and bottom padding are each half of this value.
        val padding = ScreenUtils.getDesignPx(context, 32)
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(0xFFFFFFFF.toInt())
            cornerRadius = padding / 2f
        }
        addView(TextView(context).apply {
            text = titleText
            gravity = Gravity.CENTER
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        })
        addView(TextView(context).apply {
            text = contentText
            setTextColor(UIConfigCenter.Colors.BODY_TEXT)
            setPadding(0, padding / 2, 0, padding / 2)
        })
        val buttons = LinearLayout(context)
        buttons.addView(Button(context).apply {
            text = leftBtnText
            setOnClickListener { listener?.onLeftButtonClick() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(Button(context).apply {
            text = rightBtnText
            setOnClickListener { listener?.onRightButtonClick() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(buttons)
    }
}
