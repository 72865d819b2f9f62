package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.widget.TextView

/**
 * Text with an outline: each draw paints the text once as a stroke of strokeWidth px in
 * strokeColor, then filled in the text colour on top.
 */
@SuppressLint("ViewConstructor", "AppCompatCustomView")
class StrokeTextView(
    context: Context,
    private val strokeColor: Int,
    private val strokeWidth: Int
) : TextView(context) {

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (strokeWidth > 0 && textLayout != null) {
            // The layout draws with this view's paint; the fill pass of super resets its colour.
            val textPaint = paint
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = strokeWidth.toFloat()
            textPaint.strokeJoin = Paint.Join.ROUND
            textPaint.color = strokeColor
            canvas.save()
            canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
            textLayout.draw(canvas)
            canvas.restore()
            textPaint.style = Paint.Style.FILL
        }
        super.onDraw(canvas)
    }

    companion object {

        /** textSize is in sp; strokeWidth in px. */
        fun create(
            context: Context,
            textSize: Int,
            textColor: Int,
            text: CharSequence?,
            strokeColor: Int,
            strokeWidth: Int
        ): StrokeTextView {
            return StrokeTextView(context, strokeColor, strokeWidth).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
                setTextColor(textColor)
                this.text = text
            }
        }
    }
}
