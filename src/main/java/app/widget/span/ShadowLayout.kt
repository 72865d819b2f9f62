/*
 * Draws a ConstraintLayout with a background that is a rounded rectangle or an oval casting a
 * blurred shadow, painted by a ShapeDrawable whose paint carries a shadow layer. init reads width,
 * offsets, corner radius, colours and style from styled attributes, and each setter changes one
 * value; both paths rebuild the background through updateBackground. The first measure with margin
 * params widens the view by the shadow on both sides and shrinks its margins by the same amount,
 * so the shadow fills the margin. Inside a ConstraintLayout, a later measure copies those margins
 * into a ConstraintSet. With applyPalette set, each layout also renders the view into an offscreen
 * bitmap.
 */
package app.widget.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.util4.AppUtils
import app.build.R as R2

/**
 * 为布局的背景添加阴影，支持圆角矩形背景、椭圆背景
 *
 *  该方式采用ShapeDrawable来绘制阴影，阴影圆角大小可以通过radius调整
 */

open class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Pixels. It serves as the blur radius, as the side and bottom inset of the shadow layer, and
     * as the amount taken off each margin.
     */
    private var shadowWidth: Int = 0
    private var deltaX: Float = 0f
    private var deltaY: Float = 0f

    private var shadowStyle: Int = 1

    private var shadowRadius: Float = 0f
    private var shadowColor: Int = 0
    private var shadowBgColor: Int = 0

    private var applyPalette: Boolean = false

    companion object {
        const val SHADOW_COLOR_NORMAL = 0x26000000.toInt()
        const val SHADOW_COLOR_LIGHT = 0x0C000000.toInt()
        const val NO_COLOR = Color.TRANSPARENT
        const val SHADOW_COLOR_OVERLAY = 0x4DFFFFFF

        const val DEFAULT_SHADOW_WIDTH_DP = 16.0
        const val DEFAULT_SHADOW_RADIUS_DP = 4.0

        const val STYLE_RECTANGLE = 1
        const val STYLE_OVAL = 2

        const val COLOR_STYLE_NORMAL = 1
        const val COLOR_STYLE_LIGHT = 2
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R2.styleable.ShadowLayout)
        shadowWidth = array.getDimension(
            R2.styleable.ShadowLayout_shadowWidth,
            AppUtils.dp2px(DEFAULT_SHADOW_WIDTH_DP)
                .toFloat()
        ).toInt()
        deltaX = array.getDimension(R2.styleable.ShadowLayout_deltaX, 0f)
        // Defaults to a quarter of the shadow width, so a 16 px shadow falls 4 px downward.
        deltaY = array.getDimension(R2.styleable.ShadowLayout_deltaY, shadowWidth / 4f)
        shadowStyle = array.getInt(R2.styleable.ShadowLayout_shadowStyle, STYLE_RECTANGLE)
        shadowRadius = array.getDimension(
            R2.styleable.ShadowLayout_shadowRadius,
            AppUtils.dp2px(DEFAULT_SHADOW_RADIUS_DP)
                .toFloat()
        )

        // Only COLOR_STYLE_LIGHT picks the lighter default. Any other value, or a missing
        // attribute, keeps the normal one.
        val defaultShadowColor =
            if (array.getInt(R2.styleable.ShadowLayout_shadowColorStyle, COLOR_STYLE_NORMAL) == COLOR_STYLE_LIGHT) {
                SHADOW_COLOR_LIGHT
            } else {
                SHADOW_COLOR_NORMAL
            }

        shadowColor = array.getInt(R2.styleable.ShadowLayout_shadowColor, defaultShadowColor)
        shadowBgColor = array.getInt(R2.styleable.ShadowLayout_shadowBgColor, -0x1)
        applyPalette = array.getBoolean(R2.styleable.ShadowLayout_applyPalette, false)
        array.recycle()

        // Runs last so that the background uses every attribute read above.
        updateBackground()
    }

    private lateinit var shapeDrawable: Drawable
    private lateinit var contentDrawable: LayerDrawable
    private fun createShapeDrawable(): ShapeDrawable {
        val shape: RectShape
        val shapeDrawable = ShapeDrawable()
        // The padding matches the layer insets set in updateBackground: shadowWidth on the left,
        // right and bottom, and none on top.
        shapeDrawable.setPadding(Rect(shadowWidth, 0, shadowWidth, shadowWidth))
        shapeDrawable.paint.color = shadowBgColor
        shapeDrawable.paint.setShadowLayer(
            shadowWidth.toFloat(),
            deltaX,
            deltaY,
            shadowColor
        )
        // Shadow layers on shapes are not drawn by older hardware renderers, so the whole view
        // switches to software rendering.
        setLayerType(LAYER_TYPE_SOFTWARE, shapeDrawable.paint)
        if (shadowStyle == STYLE_OVAL) {
            shape = OvalShape()
        } else {
            // RoundRectShape takes an x and a y radius for each of the four corners. With null
            // inner arrays the shape is filled.
            val radius = floatArrayOf(
                shadowRadius,
                shadowRadius,
                shadowRadius,
                shadowRadius,
                shadowRadius,
                shadowRadius,
                shadowRadius,
                shadowRadius
            )
            shape = RoundRectShape(radius, null, null)
        }
        shapeDrawable.shape = shape
        return shapeDrawable
    }

    private fun updateBackground() {
        shapeDrawable = createShapeDrawable()
        contentDrawable = LayerDrawable(arrayOf(shapeDrawable))
        //adjust shadow's show
        contentDrawable.setLayerInset(0, shadowWidth, 0, shadowWidth, shadowWidth)
        // Replaces the previous background, so every setter call gives a new ShapeDrawable.
        setBackground(contentDrawable)
    }

    /**
     * These hold the margins minus shadowWidth, which the ConstraintSet branch of onMeasure
     * reuses.
     */
    private var leftOffset = 0
    private var topOffset = 0
    private var rightOffset = 0
    private var bottomOffset = 0
    private var unusedOffset = 0
    /**
     * Without this flag, every measure pass would take shadowWidth off the margins again.
     */
    private var marginsAdjusted = false
    private var constraintSet: ConstraintSet? = null

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!applyPalette) {
            return
        }
        // The offscreen bitmap is resized on later layouts to match the view, and created again
        // when the view outgrows its allocation.
        if (cacheBitmap == null || cacheCanvas == null ||
            cacheBitmap!!.allocationByteCount < this.width * this.height * 4
        ) {
            cacheBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_4444)
            cacheCanvas = Canvas(cacheBitmap!!)
        } else {
            cacheBitmap?.let { it.reconfigure(this.width, this.height, it.config) }
        }
        cacheCanvas?.let {
            it.translate(-scrollX.toFloat(), -scrollY.toFloat())
        }
        // Renders the background and children into the cached bitmap, not onto the screen.
        this.draw(cacheCanvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams

        if (layoutParams != null && !marginsAdjusted) {
            // 将 shadow 的偏移量给排除出去
            leftOffset = layoutParams.leftMargin - shadowWidth
            rightOffset = layoutParams.rightMargin - shadowWidth
            topOffset = layoutParams.topMargin - shadowWidth
            bottomOffset = layoutParams.bottomMargin - shadowWidth
            marginsAdjusted = true // 确保只调整一次边距

            // For example, margins of 20 with a 16 px shadow become 4. A margin smaller than
            // shadowWidth becomes negative.
            layoutParams.setMargins(leftOffset, topOffset, rightOffset, bottomOffset)

            // 将两侧阴影宽度计入测量宽度
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            // Only the width grows and its mode is kept: EXACTLY 200 with a 16 px shadow measures
            // at 232. The height spec passes through unchanged.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width + 2 * shadowWidth, widthMode),
                heightMeasureSpec
            )
            // Returning here skips the ConstraintSet branch until a later measure.
            return
        }
        if (getLayoutParams() is ConstraintLayout.LayoutParams) {
            val constraintLayout = parent as ConstraintLayout
            if (constraintSet == null) {
                for (index in 0 until constraintLayout.childCount) {
                    val view = constraintLayout.getChildAt(index)
                    // ConstraintSet.clone requires every child of the parent to have an id, so
                    // missing ids are generated first.
                    if (view.id == View.NO_ID) {
                        view.id = View.generateViewId()
                    }
                }
                // Built once, with a null set as the guard. It copies the parent's constraints,
                // replaces this view's four margins with the adjusted offsets, and applies the
                // result.
                constraintSet = ConstraintSet()
                constraintSet?.clone(constraintLayout)
                constraintSet?.setMargin(getId(), ConstraintSet.START, leftOffset)
                constraintSet?.setMargin(getId(), ConstraintSet.END, rightOffset)
                constraintSet?.setMargin(getId(), ConstraintSet.TOP, topOffset)
                constraintSet?.setMargin(getId(), ConstraintSet.BOTTOM, bottomOffset)
                constraintSet?.applyTo(constraintLayout)
                constraintLayout.requestLayout()
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private var cacheBitmap: Bitmap? = null
    private var cacheCanvas: Canvas? = null

    fun setRadius(radius: Int) {
        // Takes dp and converts it to pixels, as setShadowWidth does.
        shadowRadius = AppUtils.dp2px(radius).toFloat()
        updateBackground()
    }

    fun setShadowWidth(width: Int) {
        shadowWidth = AppUtils.dp2px(width)
        updateBackground()
    }

    fun setShadowColor(colorResId: Int) {
        // The value goes straight to the paint as a colour, and the same holds for
        // setShadowBgColor.
        shadowColor = colorResId
        updateBackground()
    }

    fun setShadowBgColor(colorResId: Int) {
        shadowBgColor = colorResId
        updateBackground()
    }
}
