/*
 * Renders an ImageView's drawable clipped to a rounded rectangle with an optional border, caching
 * the result. draw sends a BitmapDrawable or ColorDrawable through createRoundedBitmap. That
 * method gets a target bitmap from obtainBitmap and fills a white rounded shape over the area from
 * computeBounds. It then paints the image with SRC_ATOP so the image stays inside that shape, and
 * adds the stroke; other drawables are drawn as they are. The steps share one Paint and one Path,
 * and each sets the mode, color and style it needs, so they must run in that order. Each method
 * first hands its call to runtimeDirector when that object reports a redirect for the method's
 * index, returning its result instead of running the body.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.ImageView.ScaleType

import androidx.annotation.ColorInt

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.lang.ref.WeakReference

import k2.e_2

import app.util4.ViewDisplayUtils

import com.landaren.hotfix.runtime.patch.EmptyArgs

import kotlin.math.max
import kotlin.math.min

/**
 * Sizes, scale type and drawable are read from vImage on every call, so results follow the view's
 * current layout and content.
 */
class RoundedImageHelper(private val vImage: ImageView) {

    private val logTag: String = javaClass.simpleName
    /**
     * Shared by the mask, source and stroke steps; each step overwrites the xfermode, color or
     * style it relies on before drawing.
     */
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        strokeWidth = 0.0f
    }
    /**
     * Reset before each use in drawOuterMask and drawStroke, so it never carries a shape from one
     * step to the next.
     */
    private val path: Path = Path()
    private var bitmapPool: e_2? = null
    private var strokeWidth: Int = 0
    private var strokeColor: Int = Color.WHITE
    /**
     * Four (x, y) radius pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left; by default the bottom-left corner is 5 and the other three are
     * 10.
     */
    private var radii: FloatArray = floatArrayOf(10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 5.0f, 5.0f)
    /**
     * Together with cachedBitmap this is the reuse key in draw; every setter sets it to null so
     * the next draw renders again.
     */
    private var lastDrawable: Drawable? = null
    /**
     * Held weakly, so the bitmap can be collected, after which get() returns null and draw renders
     * again.
     */
    private var cachedBitmap: WeakReference<Bitmap>? = null

    /**
     * Returns the area the image covers in view coordinates, which becomes the shape for the mask
     * and stroke. It needs a non-null drawable, which draw checks first. Example: for a 200x100
     * view, a 400x400 drawable and FIT_CENTER, computeFitSize gives 100x100, left = (200 - 100) /
     * 2 = 50 and top = 0, so the result is Rect(50, 0, 150, 100).
     */
    fun computeBounds(): Rect {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 1)) {
                return manager.invocationDispatch("57f59114", 1, this, *EmptyArgs.EMPTY) as Rect
            }
        }
        val viewWidth = vImage.width
        val viewHeight = vImage.height
        var outRect = Rect(0, 0, viewWidth, viewHeight)
        val drawable = vImage.drawable
        // A ColorDrawable is treated as covering the whole view, so its intrinsic size, -1, is
        // never used.
        if (drawable is ColorDrawable) {
            return outRect
        }
        val scaleType = vImage.scaleType
        if (scaleType != null) {
            when (scaleType) {
                // Treated as filling the whole view: FIT_XY and CENTER_CROP cover it, and MATRIX
                // is not measured.
                ScaleType.FIT_XY,
                ScaleType.MATRIX,
                ScaleType.CENTER_CROP -> return outRect
                else -> {}
            }
        }
        val fitSize = computeFitSize(viewWidth, viewHeight, drawable.intrinsicWidth, drawable.intrinsicHeight)
        var left = 0
        var top = 0
        // FIT_START and CENTER keep left and top at 0, so their area starts at the view's top-left
        // corner.
        if (scaleType != null) {
            when (scaleType) {
                ScaleType.FIT_CENTER,
                ScaleType.CENTER_INSIDE -> {
                    left = (viewWidth - fitSize.x) / 2
                    top = (viewHeight - fitSize.y) / 2
                }
                ScaleType.FIT_END -> {
                    left = viewWidth - fitSize.x
                    top = viewHeight - fitSize.y
                }
                else -> {}
            }
        }
        outRect.left = left
        outRect.top = top
        outRect.right = left + fitSize.x
        outRect.bottom = top + fitSize.y
        return outRect
    }

    /**
     * Nothing is drawn when the drawable is missing or reports a zero intrinsic side; a
     * ColorDrawable reports -1 and so passes this check.
     */
    fun draw(canvas: Canvas) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 0)) {
                manager.invocationDispatch("57f59114", 0, this, canvas)
                return
            }
        }
        val drawable = vImage.drawable
        if (drawable == null || drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0) return
        if (drawable is BitmapDrawable || drawable is ColorDrawable) {
            // The cache is used only for the same drawable instance with a live, unrecycled
            // bitmap of the view's size. Anything else renders again.
            val bitmap = if (drawable == lastDrawable && cachedBitmap?.get()?.let { !it.isRecycled && it.width == vImage.width && it.height == vImage.height } == true) {
                cachedBitmap?.get()
            } else {
                createRoundedBitmap(drawable, computeBounds())
            }
            // A null result, as for a view that has no size yet, leaves the canvas untouched for
            // this frame.
            bitmap?.let { canvas.drawBitmap(it, 0.0f, 0.0f, null) }
        } else {
            // Drawables other than bitmaps and colors get no rounding or stroke.
            val matrix = getImageMatrix()
            if (matrix == null) {
                drawable.draw(canvas)
            } else {
                canvas.save()
                canvas.concat(matrix)
                drawable.draw(canvas)
                canvas.restore()
            }
        }
    }

    /**
     * Builds the rounded image in a view-sized bitmap and records it as the cache for the current
     * drawable. Returns null when the view has no size yet or no bitmap could be obtained.
     */
    fun createRoundedBitmap(drawable: Drawable, canvasBounds: Rect): Bitmap? {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 3)) {
                return manager.invocationDispatch("57f59114", 3, this, drawable, canvasBounds) as Bitmap?
            }
        }
        val viewWidth = vImage.width
        val viewHeight = vImage.height
        if (viewWidth <= 0 || viewHeight <= 0) return null
        val bitmap = obtainBitmap() ?: return null
        val canvas = Canvas(bitmap)
        // obtainBitmap may hand back the previous cached bitmap, so its old pixels are cleared
        // first.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The white shape must exist before drawSource, whose SRC_ATOP keeps source pixels only
        // where the shape is, and drawStroke depends on the paint state that drawSource leaves.
        drawOuterMask(canvas, canvasBounds)
        drawSource(drawable, canvas)
        drawStroke(canvas, canvasBounds)
        // Reads the view's drawable again rather than using the parameter; in draw both are the
        // same object.
        lastDrawable = vImage.drawable
        cachedBitmap = WeakReference(bitmap)
        return bitmap
    }

    /**
     * Clearing the xfermode left by earlier steps makes the shape paint normally; its white pixels
     * only serve as coverage for the SRC_ATOP draw that follows.
     */
    fun drawOuterMask(canvas: Canvas, rect: Rect) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 5)) {
                manager.invocationDispatch("57f59114", 5, this, canvas, rect)
                return
            }
        }
        path.reset()
        paint.xfermode = null
        paint.color = Color.WHITE
        // The shape is placed at the position and size of rect.
        val rectF = RectF(rect)
        path.addRoundRect(rectF, radii, Path.Direction.CW)
        paint.style = Paint.Style.FILL
        path.fillType = Path.FillType.EVEN_ODD
        canvas.drawPath(path, paint)
    }

    /**
     * Returns at once for a width of 0 or less. The layer is opened with paint while it still
     * holds SRC_ATOP from drawSource, and that paint is applied when restore composites the layer,
     * so the border lands only on pixels already drawn.
     */
    fun drawStroke(canvas: Canvas, rect: Rect) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 6)) {
                manager.invocationDispatch("57f59114", 6, this, canvas, rect)
                return
            }
        }
        if (strokeWidth <= 0) return
        val rectF = RectF(rect)
        canvas.saveLayer(rectF, paint)
        // In the fresh, empty layer, DST_ATOP leaves the stroke color wherever the path is drawn.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        paint.color = strokeColor
        path.reset()
        path.addRoundRect(rectF, radii, Path.Direction.CW)
        // The stroke is centered on the edge of rect, so half of strokeWidth falls outside and is
        // cut off.
        paint.style = Paint.Style.STROKE
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    /**
     * Draws with SRC_ATOP so the image appears only over the mask's pixels. FIT_XY stretches the
     * whole bitmap to the view; otherwise the image matrix positions it, and the bitmap is
     * stretched when there is no matrix.
     */
    fun drawSource(drawable: Drawable, canvas: Canvas) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 4)) {
                manager.invocationDispatch("57f59114", 4, this, drawable, canvas)
                return
            }
        }
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap ?: return
            if (vImage.scaleType == ScaleType.FIT_XY) {
                canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, vImage.width, vImage.height), paint)
            } else {
                val matrix = getImageMatrix()
                if (matrix == null) {
                    canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, vImage.width, vImage.height), paint)
                } else {
                    canvas.drawBitmap(bitmap, matrix, paint)
                }
            }
        } else if (drawable is ColorDrawable) {
            // SRC_IN keeps the drawable's color only where the mask has pixels, so the fill takes
            // the rounded shape.
            canvas.drawColor(drawable.color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Returns null when bitmap creation throws an Exception, for example for a zero size; an Error
     * such as OutOfMemoryError is not caught here.
     */
    fun obtainBitmap(): Bitmap? {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 15)) {
                return manager.invocationDispatch("57f59114", 15, this, *EmptyArgs.EMPTY) as Bitmap?
            }
        }
        // A cached bitmap is reused whenever its width and height equal the view's.
        cachedBitmap?.get()?.let { bitmap ->
            if (bitmap.width == vImage.width && bitmap.height == vImage.height) {
                return bitmap
            }
        }
        return try {
            if (bitmapPool != null) {
                val viewWidth = vImage.width
                // With bitmapPool set, the width is capped at ViewDisplayUtils.screenWidth: a 1500
                // px view on a 1080 px screen gets a 1080 px bitmap, which then fails the width
                // check above on the next call.
                val screenWidth = if (viewWidth > ViewDisplayUtils.screenWidth) {
                    ViewDisplayUtils.screenWidth
                } else {
                    viewWidth
                }
                // Views taller than 3000 px get an RGB_565 bitmap
                val useRgb565 = vImage.height > 3000
                try {
                    // If f throws, a bitmap of the same size and config is created directly.
                    bitmapPool!!.f(screenWidth, vImage.height, if (useRgb565) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888)
                } catch (exception: Exception) {
                    Bitmap.createBitmap(screenWidth, vImage.height, if (useRgb565) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888)
                }
            } else {
                Bitmap.createBitmap(vImage.width, vImage.height, Bitmap.Config.ARGB_8888)
            }
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Gives the drawable's displayed size in a vW x vH view; other scale types, such as FIT_XY,
     * return the view size. The FIT types divide by the larger ratio: for 400x400 in 200x100,
     * max(2, 4) = 4 gives 100x100. CENTER_INSIDE only shrinks, so 50x40 in 200x100 stays 50x40.
     * CENTER takes the smaller of each side. A zero view side makes the ratio infinite and the
     * result 0x0.
     */
    fun computeFitSize(vW: Int, vH: Int, dW: Int, dH: Int): Point {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 2)) {
                return manager.invocationDispatch("57f59114", 2, this, vW, vH, dW, dH) as Point
            }
        }
        val point = Point(vW, vH)
        val scaleType = vImage.scaleType
        if (scaleType != null) {
            when (scaleType) {
                ScaleType.CENTER -> {
                    point.set(min(vW, dW), min(vH, dH))
                }
                ScaleType.FIT_CENTER,
                ScaleType.FIT_END,
                ScaleType.FIT_START -> {
                    val max = max(dW.toFloat() / vW, dH.toFloat() / vH)
                    point.set((dW / max).toInt(), (dH / max).toInt())
                }
                ScaleType.CENTER_INSIDE -> {
                    if (dW <= vW && dH <= vH) {
                        point.set(dW, dH)
                    } else {
                        val max = max(dW.toFloat() / vW, dH.toFloat() / vH)
                        point.set((dW / max).toInt(), (dH / max).toInt())
                    }
                }
                else -> {}
            }
        }
        return point
    }

    fun getStrokeColor(): Int {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 10)) {
                return manager.invocationDispatch("57f59114", 10, this, *EmptyArgs.EMPTY) as Int
            }
        }
        return strokeColor
    }

    fun getStrokeWidth(): Int {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 8)) {
                return manager.invocationDispatch("57f59114", 8, this, *EmptyArgs.EMPTY) as Int
            }
        }
        return strokeWidth
    }

    /**
     * draw and drawSource fall back to drawing without a matrix when this returns null.
     */
    fun getImageMatrix(): Matrix? {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 7)) {
                return manager.invocationDispatch("57f59114", 7, this, *EmptyArgs.EMPTY) as Matrix?
            }
        }
        return vImage.imageMatrix
    }

    fun getVImage(): ImageView {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 16)) {
                return manager.invocationDispatch("57f59114", 16, this, *EmptyArgs.EMPTY) as ImageView
            }
        }
        return vImage
    }

    /**
     * Once a pool is set, obtainBitmap caps the bitmap width at the screen width and may pick
     * RGB_565.
     */
    fun setBitmapPool(pool: e_2) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 14)) {
                manager.invocationDispatch("57f59114", 14, this, pool)
                return
            }
        }
        bitmapPool = pool
    }

    /**
     * Sets both axes of all four corners to radius. Clearing lastDrawable forces a new render,
     * though obtainBitmap may return the same bitmap object to draw into.
     */
    fun setRadius(radius: Int) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 12)) {
                manager.invocationDispatch("57f59114", 12, this, radius)
                return
            }
        }
        radii.fill(radius.toFloat())
        lastDrawable = null
    }

    // The fourth argument fills the bottom-right corner, the third the bottom-left one
    fun setRadii(radii: Int, radii2: Int, radii3: Int, radii4: Int) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 13)) {
                manager.invocationDispatch("57f59114", 13, this, radii, radii2, radii3, radii4)
                return
            }
        }
        // The first argument sets the top-left pair and the second the top-right pair; each corner
        // gets equal x and y radii.
        val floatArray = this.radii
        floatArray[0] = radii.toFloat()
        floatArray[1] = floatArray[0]
        floatArray[2] = radii2.toFloat()
        floatArray[3] = floatArray[2]
        floatArray[4] = radii4.toFloat()
        floatArray[5] = floatArray[4]
        floatArray[6] = radii3.toFloat()
        floatArray[7] = floatArray[6]
        lastDrawable = null
    }

    fun setStrokeColor(@ColorInt value: Int) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 11)) {
                manager.invocationDispatch("57f59114", 11, this, value)
                return
            }
        }
        strokeColor = value
        lastDrawable = null
        // drawOuterMask sets white and drawStroke sets strokeColor again before drawing, so this
        // value does not reach the mask.
        paint.color = value
    }

    fun setStrokeWidth(value: Int) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect("57f59114", 9)) {
                manager.invocationDispatch("57f59114", 9, this, value)
                return
            }
        }
        strokeWidth = value
        lastDrawable = null
        // Only drawStroke draws in STROKE style, so this width has no effect on the filled mask.
        paint.strokeWidth = value.toFloat()
    }

    /**
     * The companion is shared by every instance, so a redirect set here applies to all helpers.
     */
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
