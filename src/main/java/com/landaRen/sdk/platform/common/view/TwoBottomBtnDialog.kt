/*
 * A confirm dialog that can't be cancelled: a centred message above two equal-width buttons, the
 * left a grey pill and the right a primary MainStyleButton. A click closes the dialog first and
 * then reports the button's index to onClick. The OnBottomClickListener constructor turns that
 * index back into a left or right call.
 */
package com.landaRen.sdk.platform.common.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.torvinor.support.base.UIConfigCenter

/**
 * A notice with two buttons side by side; the click says which (2 left, 1 right, as the callers read them) and closes the
 * dialog.
 */
class TwoBottomBtnDialog(
    activity: Activity,
    private val onClick: OnClick,
    text: String?,
    leftText: String?,
    rightText: String?
) : Dialog(activity) {

    fun interface OnClick {
        fun onClick(index: Int)
    }

    /** The same two buttons, heard one by one. */
    interface OnBottomClickListener {
        fun onLeftClick()
        fun onRightClick()
    }

    /** The confirm of deleting a saved login: right deletes, left keeps it. */
    constructor(activity: Activity, onClick: OnClick) :
        this(activity, onClick, MDKTools.getString("delete_account_notice"), MDKTools.getString("cancel"), MDKTools.getString("ok"))

    /**
     * Index 2 goes to onLeftClick; 1, and any other index, goes to onRightClick.
     */
    constructor(activity: Activity, listener: OnBottomClickListener, text: String?, leftText: String?, rightText: String?) :
        this(activity, OnClick { if (it == 2) listener.onLeftClick() else listener.onRightClick() }, text, leftText, rightText)

    init {
        fun px(d: Int) = ScreenUtils.getDesignPx(activity, d)
        // The back key and outside touches don't close the dialog, so only a button click ends it.
        setCancelable(false)
        // A transparent window background leaves only the rounded white card visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = px(16).toFloat() }
            setPadding(px(40), px(48), px(40), px(40))
        }
        root.addView(TextView(activity).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, px(28).toFloat())
        })
        val buttons = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
        // Zero width with weight 1 splits the row evenly; the 12 px margin on each side leaves a
        // 24 px gap between the buttons.
        buttons.addView(button(activity, leftText, 2, false), LinearLayout.LayoutParams(0, px(78), 1f).apply { marginEnd = px(12) })
        buttons.addView(button(activity, rightText, 1, true), LinearLayout.LayoutParams(0, px(78), 1f).apply { marginStart = px(12) })
        root.addView(buttons, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px(78)).apply { topMargin = px(40) })
        // The card is four fifths of the layout width, as with the SimpleLayout panels.
        setContentView(root, android.view.ViewGroup.LayoutParams(ScreenUtils.getLayoutWidth(activity) * 4 / 5, android.view.ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun button(activity: Activity, label: String?, index: Int, primary: Boolean): Button =
        (if (primary) MainStyleButton(activity) else Button(activity).apply {
            setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
            // A very large radius gives the grey button round ends.
            background = GradientDrawable().apply { setColor(0xFFEEEEEE.toInt()); cornerRadius = 999f }
        }).apply {
            text = label
            isAllCaps = false
            setOnClickListener {
                // The dialog is dismissed before the callback, so it is already gone when the
                // caller reacts, for example by opening another screen.
                dismiss()
                onClick.onClick(index)
            }
        }
}
