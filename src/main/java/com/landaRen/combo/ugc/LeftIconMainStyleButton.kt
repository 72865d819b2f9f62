/*
 * Applies the same centring to a MainStyleButton: when a left drawable exists, each draw sets
 * horizontal padding to half the free width and vertical padding to 0, and all caps is turned off.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.graphics.Canvas
import com.landaRen.sdk.platform.common.view.MainStyleButton

class LeftIconMainStyleButton @JvmOverloads constructor(
        context: Context,
): MainStyleButton(context) {

    override fun onDraw(canvas: Canvas) {
        // 设置内容居中
        try {
            // Without a left drawable, the padding is left as it was.
            compoundDrawables[0]?.let {
                val drawableWidth = it.intrinsicWidth
                val textWidth = paint.measureText(text.toString())
                val totalContentWidth = drawableWidth + compoundDrawablePadding + textWidth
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
