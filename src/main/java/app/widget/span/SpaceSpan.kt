/*
 * Replaces the covered text with blank space spaceWidth pixels wide. getSize leaves the font
 * metrics untouched, so line height still comes from the surrounding text, and draw paints
 * nothing.
 */
package app.widget.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class SpaceSpan constructor(private val spaceWidth: Int) : ReplacementSpan() {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return spaceWidth
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        //not draw anything.
    }

}
