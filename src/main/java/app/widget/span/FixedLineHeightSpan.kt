/*
 * Forces each covered line to lineHeight pixels by scaling descent and then setting ascent from
 * it.
 */
package app.widget.span

import android.graphics.Paint
import android.text.style.LineHeightSpan

class FixedLineHeightSpan constructor(private val lineHeight: Int) : LineHeightSpan {

    override fun chooseHeight(
        text: CharSequence?,
        start: Int,
        end: Int,
        spanstartv: Int,
        v: Int,
        fm: Paint.FontMetricsInt?
    ) {
        fm!!

        val size = fm.descent - fm.ascent
        if (size <= 0) return

        // For example, size 40 (ascent -30, descent 10) and lineHeight 60 give scale 1.5, descent
        // 15 and ascent -45.
        val scale = 1f * lineHeight / size
        fm.descent = Math.round(fm.descent * scale)
        fm.ascent = fm.descent - lineHeight
    }
}
