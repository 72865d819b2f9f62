/*
 * Keeps an ImageSpan's drawable behind a weak reference so that measuring and drawing reuse one
 * drawable. Both constructors seed the reference. cachedDrawable refills the reference through
 * getDrawable when it has been cleared, and getDrawable falls back to ImageSpan's own lookup.
 * getSize turns the drawable's bounds into the span's width and height, and draw centres the
 * drawable on the middle of the text.
 */
package app.widget.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import app.util4.ViewDisplayUtils
import java.lang.ref.WeakReference

/**
 * ImageSpan 会在绘制时创建drawable 所以采用为其缓存
 */
class DrawableRefSpan: ImageSpan {
    /**
     * Weak, so the span never keeps the drawable alive on its own; a cleared or null reference is
     * filled again on the next cachedDrawable access.
     */
    private var drawableRef: WeakReference<Drawable>? = null

    constructor(context: Context, drawableId: Int) : super(context, drawableId) {
        val drawable = ViewDisplayUtils.getDrawable(context, drawableId)
        if (drawable != null) {
            // getSize and draw read bounds directly, so they are set to the intrinsic size here;
            // if the lookup returns null, the reference stays null and getDrawable uses
            // ImageSpan's lookup.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawableRef = WeakReference(drawable)
        }
    }
    
    constructor(mDrawable: Drawable) : super(mDrawable) {
        // Cached as given, so the caller must have set its bounds, or getSize reports a zero
        // width.
        drawableRef = WeakReference(mDrawable)
    }

    private val cachedDrawable: Drawable
        get() {
            var d = drawableRef?.get()
            if (d == null) {
                d = drawable
                drawableRef = WeakReference(d)
            }
            return d
        }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val drawable = cachedDrawable
        val rect = drawable.bounds
        if (fm != null) {
            // The span sits entirely above the baseline: a drawable with bottom 40 gives ascent
            // and top -40, and descent and bottom 0.
            val fontHeight = rect.bottom
            fm.ascent = -fontHeight
            fm.descent = 0
            fm.top = fm.ascent
            fm.bottom = 0
        }
        return rect.right // 大小与Drawable对齐
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable = cachedDrawable
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save()
        val fmPaint = paint.fontMetricsInt
        // Puts the drawable's middle on the text's middle: baseline 100, ascent -30 and descent 10
        // give a centre of 90, so a drawable 40 high is drawn from 70.
        val space = (y + (fmPaint.descent + fmPaint.ascent) / 2) - drawable.bounds.bottom / 2
        val transY = space.toFloat()
        val transX = x
        canvas.translate(transX, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getDrawable(): Drawable {
        return drawableRef?.get() ?: super.getDrawable()
    }
}
