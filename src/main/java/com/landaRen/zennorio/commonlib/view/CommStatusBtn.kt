/*
 * Styles a button in one of three named looks, setting its enabled state, text color, centering
 * and background together. setBtnUIType only stores a style string, and applyUiType reads that
 * string as its default. A stored style therefore shows only after a later applyUiType call.
 * Passing a type to applyUiType overrides the stored style for that call without storing it.
 */
package com.landaren.zennorio.commonlib.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import res.R

class CommStatusBtn @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Starts as the cloud game style, which applyUiType uses by default until setBtnUIType changes
     * it.
     */
    private var uiType = UI_TYPE_CLOUD_GAME

    /**
     * 设置按钮UI类型，调用applyUiType才能生效
     */
    fun setBtnUIType(type: String) {
        uiType = type
    }

    /**
     * 按UI类型设置按钮的可用状态和样式，类型默认为setBtnUIType设置的值
     */
    fun applyUiType(enable: Boolean, uiType: String = this.uiType) {
        // This is set before the branch, so an unknown style string, which matches no branch,
        // still gets 17sp but keeps its old state, colors and background.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        when (uiType) {
            UI_TYPE_LINK_THIRD -> {
                isEnabled = enable
                isClickable = enable
                setTextColor(ContextCompat.getColor(context, if (enable) R.color.white else R.color.text_gray_sec))
                gravity = Gravity.CENTER
                val radius5 = if (enable) context.resources.getDrawable(R.drawable.bg_comm_text_gray_link_button_round5) else context.resources.getDrawable(R.drawable.bg_comm_text_gray_button_round5)
                background = radius5
            }
            // Differs from the link style only in the disabled text color.
            UI_TYPE_LOGIN_BTN -> {
                isEnabled = enable
                isClickable = enable
                setTextColor(ContextCompat.getColor(context, if (enable) R.color.white else R.color.text_gray_third))
                gravity = Gravity.CENTER
                val radius5 = if (enable) context.resources.getDrawable(R.drawable.bg_comm_text_gray_link_button_round5) else context.resources.getDrawable(R.drawable.bg_comm_text_gray_button_round5)
                background = radius5
            }
            UI_TYPE_CLOUD_GAME -> {
                isEnabled = enable
                isClickable = enable
                if (enable) {
                    // A color state list lets the enabled text color follow pressed and other
                    // states, while the other styles set one fixed color.
                    setTextColor(ContextCompat.getColorStateList(context, R.color.selector_textcolor_f4d8a8_796b53))
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.text_gray_third))
                }
                gravity = Gravity.CENTER
                val bgRes = if (enable) context.resources.getDrawable(R.drawable.bg_base_dialog_confirm_selector) else context.resources.getDrawable(R.drawable.bg_comm_text_gray_button_round5)
                background = bgRes
            }
        }
    }

    companion object {
        const val UI_TYPE_LINK_THIRD = "blue_link_third"
        const val UI_TYPE_LOGIN_BTN = "blue_login_btn"
        const val UI_TYPE_CLOUD_GAME = "blue_cloud_game"
    }
}
