/*
 * Shows a text tip in a PopupWindow beside an anchor view, on a bubble background drawn into a
 * bitmap whose triangular arrow points at the anchor. showArrowTip builds, pads and measures a
 * TextView, then computes its screen position. It then passes the measured size and the arrow
 * offset to createArrowDrawable and shows the popup. createArrowDrawable fills and then strokes
 * one path with a single lazily built Paint taken from getPaint. Each drawing call overwrites that
 * Paint's color, style and stroke width. Every public function, and the paint initializer, first
 * offers the call to its runtimeDirector.
 */
package ui.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorRes
import app.util.ActivityUtils
import app.util4.FontUtil
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.getColor2
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 箭头popup气泡
 */
object ArrowTipPopup {
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * Built through Kotlin's synchronized lazy on the first getPaint call and reused afterwards.
     * Because callers change its color, style and stroke width, each drawing sets these before
     * use.
     */
    private val mPaint by lazy(PaintInitializer)

    object PaintInitializer : () -> Paint {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(): Paint {
            runtimeDirector?.takeIf { it.isRedirect("7ae5a4ef", 0) }
                ?.let { return it.invocationDispatch("7ae5a4ef", 0, this, *EmptyArgs.EMPTY) as Paint }

            // Anti-aliasing smooths the triangle's slanted edges. Round joins soften the corners
            // where the stroke turns.
            return Paint(Paint.ANTI_ALIAS_FLAG).apply {
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
        }
    }

    /**
     * createArrowDrawable reaches the Paint only through here, so a redirect can supply a
     * different shared Paint.
     */
    fun getPaint(): Paint {

        runtimeDirector?.takeIf { it.isRedirect("-4639b2c8", 2) }
            ?.let { return it.invocationDispatch("-4639b2c8", 2, this, *EmptyArgs.EMPTY) as Paint }

        return mPaint
    }

    fun getDecorSize(view: View): IntArray {
        runtimeDirector?.takeIf { it.isRedirect("-4639b2c8", 1) }
            ?.let { return it.invocationDispatch("-4639b2c8", 1, this, view) as IntArray }

        // Finds the Activity that hosts view and returns its decor view's width and height. If no
        // activity, window or decor view is found, it returns 0 by 0.
        return ActivityUtils.getActivity(view)
            ?.window
            ?.decorView
            ?.let { intArrayOf(it.width, it.height) }
            ?: intArrayOf(0, 0)
    }

    /**
     * Draws a bubble of the given pixel size: a rounded rectangle plus a triangle on the side
     * chosen by arrowDirection, filled with solidColor and outlined with strokeColor. The four
     * size arguments first go through dp2px. arrowPosition is the x of the arrow tip in the
     * bitmap's own coordinates and is read only for directions 1 and 3; left and right arrows sit
     * at height / 2.
     */
    @Suppress("SameParameterValue")
    fun createArrowDrawable(
        context: Context,
        width: Int,
        height: Int,
        arrowDirection: Int,
        arrowPosition: Float,
        arrowWidthPx: Float,
        arrowHeightPx: Float,
        strokeWidthPx: Float,
        radiusPx: Float,
        @ColorRes solidColor: Int,
        @ColorRes strokeColor: Int
    ): Drawable {
        runtimeDirector?.takeIf { it.isRedirect("-4639b2c8", 3) }?.let {
            return it.invocationDispatch(
                "-4639b2c8",
                3,
                this,
                context, width, height, arrowDirection,
                arrowPosition, arrowWidthPx, arrowHeightPx, strokeWidthPx, radiusPx, solidColor, strokeColor
            ) as Drawable
        }

        val path = Path()

        val arrowWidth = dp2px(arrowWidthPx).toFloat()
        val arrowHeight = dp2px(arrowHeightPx).toFloat()
        val strokeWidth = dp2px(strokeWidthPx).toFloat()
        val radius = dp2px(radiusPx).toFloat()
        // 0: arrow on the left, 1: on top, 2: on the right, 3: at the bottom
        when (arrowDirection) {
            // The rectangle is inset by strokeWidth on every side so the centered stroke stays
            // inside the bitmap, and by arrowHeight more on the arrow side to leave room for the
            // triangle. An unlisted direction adds no shape, so the bitmap stays transparent.
            0 -> {
                val l = strokeWidth + arrowHeight
                path.addRoundRect(
                    RectF(l, strokeWidth, width - strokeWidth, height - strokeWidth), radius, radius, Path.Direction.CW
                )

                val arrowPath = Path()
                val y = (height / 2).toFloat()
                // The triangle starts at the lower end of its base on the rectangle's left edge,
                // runs up-left to the tip at x = strokeWidth, then up-right back to the edge,
                // arrowWidth above the start.
                arrowPath.moveTo(l, y + arrowWidth / 2)
                val negativeHalfArrowWidth = -arrowWidth / 2

                arrowPath.rLineTo(-arrowHeight, negativeHalfArrowWidth)
                arrowPath.rLineTo(arrowHeight, negativeHalfArrowWidth)
                arrowPath.close()
                // Where the triangle lies outside the rectangle, XOR joins the two into one
                // outline.
                path.op(arrowPath, Path.Op.XOR)
            }
            1 -> {
                val t = strokeWidth + arrowHeight
                path.addRoundRect(
                    RectF(strokeWidth, t, width - strokeWidth, height - strokeWidth), radius, radius, Path.Direction.CW
                )

                val arrowPath = Path()
                val halfArrowWidth = arrowWidth / 2
                // Example: if dp2px gives arrowHeight 8, strokeWidth 2 and arrowWidth 16, then t =
                // 10. With arrowPosition 100 the base runs from 92 to 108 on y = 10, and the tip
                // lands at (100, 2) on the stroke inset.
                arrowPath.moveTo((arrowPosition - halfArrowWidth), t)
                arrowPath.rLineTo(halfArrowWidth, -arrowHeight)
                arrowPath.rLineTo(halfArrowWidth, arrowHeight)
                arrowPath.close()
                path.op(arrowPath, Path.Op.XOR)
            }
            2 -> {
                val r = width - strokeWidth - arrowHeight
                path.addRoundRect(
                    RectF(strokeWidth, strokeWidth, r, height - strokeWidth),
                    radius,
                    radius,
                    Path.Direction.CW
                )

                val arrowPath = Path()
                val y = (height / 2).toFloat()
                // Mirrors the left case: it runs from the upper base corner out to the tip at x =
                // width - strokeWidth, then back to the lower corner.
                arrowPath.moveTo(r, y - arrowWidth / 2)
                arrowPath.rLineTo(arrowHeight, arrowWidth / 2)
                arrowPath.rLineTo(-arrowHeight, arrowWidth / 2)
                arrowPath.close()
                path.op(arrowPath, Path.Op.XOR)
            }
            3 -> {
                val b = height - strokeWidth - arrowHeight
                path.addRoundRect(
                    RectF(strokeWidth, strokeWidth, width - strokeWidth, b), radius, radius, Path.Direction.CW
                )

                val arrowPath = Path()
                // Starts at the right end of the base on edge b, drops to the tip at
                // (arrowPosition, b + arrowHeight), then returns to the left end.
                arrowPath.moveTo((arrowPosition + arrowWidth / 2), b)
                val negativeHalfArrowWidth = -arrowWidth / 2
                arrowPath.rLineTo(negativeHalfArrowWidth, arrowHeight)
                arrowPath.rLineTo(negativeHalfArrowWidth, -arrowHeight)
                arrowPath.close()
                path.op(arrowPath, Path.Op.XOR)
            }
        }
        path.close()

        // ARGB_8888 keeps everything outside the path transparent. Width and height must be
        // positive, because Bitmap.createBitmap throws for zero.
        val bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bg)
        // Fill is drawn before stroke so the outline sits over the fill edge. Color and style are
        // reset before each pass because the Paint is shared.
        getPaint().color = getColor2(context, solidColor)
        getPaint().style = Paint.Style.FILL
        canvas.drawPath(path, getPaint())
        getPaint().color = getColor2(context, strokeColor)
        getPaint().style = Paint.Style.STROKE
        getPaint().strokeWidth = strokeWidth
        canvas.drawPath(path, getPaint())
        // Passing resources sets the drawable's target density from the display.
        return BitmapDrawable(context.resources, bg)
    }

    /**
     * Places the tip on the side of baseView opposite its arrow: direction 0 goes right, 1 below,
     * 2 left and 3 above. Any other value is placed like 0 but gets no arrow and no padding
     * change. The int sizes and paddings pass through dp2px. Returns the PopupWindow that was
     * shown.
     */
    fun showArrowTip(
        baseView: View,
        tip: CharSequence,
        outsideTouchable: Boolean = false,
        arrowDirection: Int,
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int,
        maxWidth: Int,
        marginOfTipPx: Float,
        arrowWidthPx: Float = 8f,
        arrowHeightPx: Float = 4f,
        strokeWidthPx: Float = 1f,
        radiusPx: Float = 10f,
        @ColorRes solidColor: Int,
        @ColorRes strokeColor: Int
    ): PopupWindow {
        runtimeDirector?.takeIf { it.isRedirect("-4639b2c8", 0) }?.let {
            return it.invocationDispatch(
                "-4639b2c8",
                0,
                this,
                baseView, tip, outsideTouchable, arrowDirection, paddingLeft,
                paddingTop, paddingRight, paddingBottom,
                maxWidth, marginOfTipPx, arrowWidthPx, arrowHeightPx, strokeWidthPx, radiusPx, solidColor, strokeColor
            ) as PopupWindow
        }

        val tipView = TextView(baseView.context)
        tipView.paddingEnd
        tipView.setTextColor(Color.WHITE)
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        tipView.maxWidth = dp2px(maxWidth)

        val popupWindow = PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With clipping off, the window sits at the exact computed coordinates even where that
        // runs past the screen edge.
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = outsideTouchable

        tipView.text = tip
        // Applied before measuring, so any effect of the font on size is included.
        FontUtil.applyCustomFont(tipView)

        val xy = IntArray(2)
        // Screen coordinates of baseView's top-left corner, the origin for all placement below.
        baseView.getLocationOnScreen(xy)

        val decorSize = getDecorSize(baseView)

        // the side that holds the arrow gets 3dp more padding
        when (arrowDirection) {
            0 -> {
                tipView.setPadding(
                    dp2px(paddingLeft + 3), dp2px(paddingTop), dp2px(paddingRight), dp2px(paddingBottom)
                )
            }
            1 -> {
                tipView.setPadding(
                    dp2px(paddingLeft), dp2px(paddingTop + 3), dp2px(paddingRight), dp2px(paddingBottom)
                )
            }
            2 -> {
                tipView.setPadding(
                    dp2px(paddingLeft), dp2px(paddingTop), dp2px(paddingRight + 3), dp2px(paddingBottom)
                )
            }
            3 -> {
                tipView.setPadding(
                    dp2px(paddingLeft), dp2px(paddingTop), dp2px(paddingRight), dp2px(paddingBottom + 3)
                )
            }
        }

        // Measured before showing because both the position and the bitmap need the tip's size.
        // Width is capped at the converted maxWidth, and height is left free.
        tipView.measure(
            View.MeasureSpec.makeMeasureSpec(dp2px(maxWidth), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val margin = dp2px(marginOfTipPx)
        val outLoc = when (arrowDirection) {
            0 -> intArrayOf(xy[0] + baseView.width + margin, xy[1] + baseView.height / 2 - tipView.measuredHeight / 2)
            1, 3 -> IntArray(2).let {
                // Top and bottom tips are centered on the anchor, then clamped into 0 up to decor
                // width. Example: anchor x 900, width 100, tip width 300, decor width 1080 gives x
                // = 800. Since 800 + 300 > 1080, x becomes 780.
                val x = xy[0] + baseView.width / 2 - tipView.measuredWidth / 2
                it[0] = when {
                    x < 0 -> 0
                    x + tipView.measuredWidth > decorSize[0] -> decorSize[0] - tipView.measuredWidth
                    else -> x
                }
                // Direction 1 sits below the anchor plus margin. Direction 3 sits above it, with
                // its bottom margin pixels above the anchor's top.
                it[1] = if (arrowDirection == 1) xy[1] + baseView.height + margin else xy[1] - tipView.measuredHeight - margin
                it
            }
            2 -> intArrayOf(xy[0] - tipView.measuredWidth - margin, xy[1] + baseView.height / 2 - tipView.measuredHeight / 2)
            else -> intArrayOf(xy[0] + baseView.width + margin, xy[1] + baseView.height / 2 - tipView.measuredHeight / 2)
        }

        val context = tipView.context
        // The anchor's center measured from the popup's left edge, so the arrow still points at
        // the anchor after clamping. In the example above this is 950 - 780 = 170.
        val arrowDrawable = createArrowDrawable(context,
            tipView.measuredWidth, tipView.measuredHeight, arrowDirection, (xy[0] + baseView.width / 2 - outLoc[0]).toFloat(),
            arrowWidthPx, arrowHeightPx, strokeWidthPx, radiusPx, solidColor, strokeColor
        )
        // Set before showing, so the first frame already has the bubble. The extra padding on the
        // arrow side keeps the text off the triangle.
        tipView.background = arrowDrawable
        popupWindow.showAtLocation(baseView, Gravity.NO_GRAVITY, outLoc[0], outLoc[1])

        return popupWindow
    }

}
