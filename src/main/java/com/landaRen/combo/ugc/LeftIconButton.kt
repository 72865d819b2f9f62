/*
 * Button that centres its left drawable and its text as one block by recomputing equal left and
 * right padding on every draw, with all caps turned off.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.graphics.Canvas
import androidx.appcompat.widget.AppCompatButton

class LeftIconButton @JvmOverloads constructor(
        context: Context,
) : AppCompatButton(context) {

    override fun onDraw(canvas: Canvas) {
        // 设置内容居中
        try {
            compoundDrawables[0]?.let {
                val drawableWidth = it.intrinsicWidth
                val textWidth = paint.measureText(text.toString())
                val totalContentWidth = drawableWidth + compoundDrawablePadding + textWidth
                // For example, width 300, drawable 24, drawable padding 8 and text 100 give
                // content 132 and padding 84; content wider than the view clamps to 0.
                val padding = Math.max(0, ((width - totalContentWidth) / 2).toInt())
                setPadding(padding, 0, padding, 0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        super.onDraw(canvas)
    }

    init {
        // 默认会大写，这里禁用
        isAllCaps = false
    }
}
