package weltelor.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.Window
import weltelor.CoverListener

/**
 * The watermark layer over a window: draws the mark bitmap over its whole area and takes no touches.
 * A size change after the first layout is handed to the listener, so the mark can be fetched again.
 */
class CoverView(context: Context) : View(context) {
    private var window: Window? = null
    private var listener: CoverListener? = null
    private var bitmap: Bitmap? = null
    private val bounds = Rect()

    fun attachTo(window: Window) {
        this.window = window
    }

    fun setScreenSizeChangeHandle(listener: CoverListener) {
        this.listener = listener
    }

    fun setBitmap(bitmap: Bitmap?, rotation: Int) {
        this.bitmap = bitmap
        invalidate()
    }

    fun release() {
        bitmap = null
        listener = null
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val window = window ?: return
        if (oldw != 0 && oldh != 0) {
            listener?.onChange(this, window, w, h)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val mark = bitmap ?: return
        bounds.set(0, 0, width, height)
        canvas.drawBitmap(mark, null, bounds, null)
    }
}
