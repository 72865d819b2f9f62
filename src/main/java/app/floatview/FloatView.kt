/*
 * Shows a draggable, pill-shaped back button in a RelativeLayout and reports presses, releases,
 * clicks and swipe-away dismissals to an optional FloatViewEvent listener. FloatView only creates
 * the inner DraggableButton and holds the Activity used for measuring. The button moves only by
 * changing its RelativeLayout margins. It sets its height from screen size and orientation when
 * created, attached or reconfigured, then moves clear of the safe-area rectangle from
 * ScreenUtils2. A touch gesture runs down, move, then up or cancel: down records the origin and a
 * screen-to-margin scale, move shifts the margins live, and up either fires a click or settles the
 * drag.
 */
package app.floatview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import kotlin.math.abs
import kotlin.math.min
import app.util4.ScreenUtils2

/**
 * Every callback is skipped when floatViewEvent is null. Color strings that cannot be parsed fall
 * back to a blue background and white text.
 */
@SuppressLint("ViewConstructor")
class FloatView(private var activity: Activity, private val buttonText: String, private val buttonBgColor: String?, private val buttonTextColor: String?, private val floatViewEvent: FloatViewEvent?) : RelativeLayout(activity) {
    private var button: DraggableButton? = null

    init {
        button = DraggableButton(context)
        addView(button)
    }

    /**
     * Swaps the Activity that the inner button reads screen width, height and safe area from. It
     * does not move the button; only later measurements use the new Activity.
     */
    fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    @SuppressLint("SetTextI18n")
    inner class DraggableButton(context: Context) : RelativeLayout(context) {
        /**
         * Region the button keeps away from, read on attach and on every ACTION_DOWN. It stays
         * null until then, and while null no avoidance happens.
         */
        private var safeArea: Rect? = null
        /**
         * Orientation last laid out for (1 landscape, 2 portrait). Null forces the first
         * updateLocation to set layout params.
         */
        private var edge: Int? = null

        /**
         * Minimum width and fixed height, passed through ScreenUtils2.dpToPx before use.
         */
        private val minWidth = 68
        private val buttonHeight = 24

        /**
         * Touch origin captured on ACTION_DOWN. downX and downY are view-local, the raw pair are
         * screen coordinates, and all four reset to 0 after up or cancel.
         */
        private var downX = 0
        private var downY = 0
        private var downRawX = 0
        private var downRawY = 0
        /**
         * Stays true until the pointer leaves the touchSlop box around the raw down point.
         */
        private var isClick = false
        private val touchSlop: Int
        /**
         * Ratio of the button's screen top to its top margin, measured on each press. Drag offsets
         * are divided by it to convert them back to margin units. It stays 1 until a press with
         * nonzero values.
         */
        private var scale = 1f

        init {
            this.setClickable(true)
            updateLocation()
            // parseColor throws on a null or malformed string, and in either case blue is used.
            val bgColor: Int = try {
                Color.parseColor(buttonBgColor)
            } catch (e: Exception) {
                Log.d("RennoTro", "parse bg color error use default:$e")
                Color.BLUE
            }

            // Half the screen width is larger than the button height, so the right corners render
            // as full semicircles while the left corners stay square, giving a tab against the
            // left edge.
            val radius: Int = ScreenUtils2.getScreenWidth(activity) / 2
            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(0f, 0f, radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat(), 0f, 0f)
                setColor(bgColor)
            }
            this.background = gradientDrawable

            val textColor: Int = try {
                Color.parseColor(buttonTextColor)
            } catch (e: Exception) {
                Log.d("RennoTro", "parse text color error use default:$e")
                Color.WHITE
            }

            try {
                // The drawable is looked up by name at runtime. Any failure while building the
                // arrow is logged, and the button then shows text only.
                val resourceId = context.resources.getIdentifier("rennotro_arrow_back_round", "drawable", context.packageName)
                val arrowSize = ScreenUtils2.dpToPx(16)
                val arrowLeftSpacing = ScreenUtils2.dpToPx(2)
                val arrowParams = LayoutParams(arrowSize, arrowSize).apply {
                    leftMargin = arrowLeftSpacing
                    addRule(CENTER_VERTICAL)
                }
                ImageView(context).apply {
                    layoutParams = arrowParams
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageResource(resourceId)
                    // Tinted with the text color so the arrow and the label match.
                    setColorFilter(textColor)
                }.let {
                    addView(it)
                }
            } catch (error: Exception) {
                Log.d("RennoTro", "get resource id error:$error")
            }

            // The left offset of 18 equals the arrow's margin of 2 plus its size of 16, so the
            // label starts right after the arrow.
            val textLeftOffset = ScreenUtils2.dpToPx(18)
            val textRightOffset = ScreenUtils2.dpToPx(8)
            val textParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
                leftMargin = textLeftOffset
                rightMargin = textRightOffset
                addRule(CENTER_VERTICAL)
            }

            TextView(context).apply {
                // A fixed prefix followed by the caller's buttonText, kept on one line.
                text = "返回$buttonText"
                setTextColor(textColor)
                gravity = Gravity.CENTER
                includeFontPadding = false
                textSize = 10F
                isSingleLine = true
                layoutParams = textParams
            }.let {
                addView(it)
            }

            isClick = true
            // Moves smaller than this still count as a click.
            touchSlop = ScreenUtils2.dpToPx(5)
            scale = 1f
        }

        /**
         * Sets a fresh top margin only on the first call or when the orientation differs from
         * edge, so repeated calls in the same orientation keep a dragged position. Landscape
         * centers the button at a quarter of the screen width: for width 2400 and a height of 72,
         * the top margin is 600 - 36 = 564. The left margin resets to 0.
         */
        private fun updateLocation() {
            Log.d("RennoTro", "initLocation")
            val screenWidth = ScreenUtils2.getScreenWidth(activity)
            val screenHeight = ScreenUtils2.getScreenHeight(activity)
            // 1 for landscape, 2 for portrait
            val orientation = if (screenWidth > screenHeight) 1 else 2

            if (edge == null || orientation != edge) {
                val viewWidth = ScreenUtils2.dpToPx(minWidth)
                val viewHeight = ScreenUtils2.dpToPx(buttonHeight)
                val params = LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight)
                minimumWidth = viewWidth
                val centerY = if (screenWidth > screenHeight) {
                    // landscape
                    edge = 1
                    screenWidth / 4
                } else {
                    // portrait
                    edge = 2
                    screenWidth / 2
                }
                params.setMargins(0, centerY - viewHeight / 2, 0, 0)
                layoutParams = params
            }
        }

        /**
         * Treats the button as a box from x 0 to minimumWidth at its current top margin. If that
         * box overlaps safeArea, landscape pushes it down by safeArea.bottom and portrait shifts
         * it right to safeArea.right. With no safeArea or no overlap, the params are reapplied
         * unchanged.
         */
        private fun updateLocationToSafeArea() {
            val params = layoutParams as? LayoutParams
            if (params != null) {
                val lastViewPosition = Rect(
                    0,
                    params.topMargin,
                    minimumWidth,
                    params.topMargin + params.height
                )
                safeArea?.let { safeArea ->
                    if (lastViewPosition.intersect(safeArea)) {
                        val screenWidth = ScreenUtils2.getScreenWidth(activity)
                        val screenHeight = ScreenUtils2.getScreenHeight(activity)
                        if (screenWidth > screenHeight) {
                            // landscape
                            // move to bottom
                            params.setMargins(
                                0,
                                params.topMargin + safeArea.bottom,
                                0,
                                0
                            )
                        } else {
                            // portrait
                            // move to right edge
                            params.setMargins(
                                safeArea.right,
                                params.topMargin,
                                0,
                                0
                            )
                        }
                    }
                }
            }
            layoutParams = params
        }

        /**
         * Screen-absolute coordinates, so the finger position does not shift as the view itself
         * moves.
         */
        private fun getX(event: MotionEvent): Float {
            return event.rawX
        }

        private fun getY(event: MotionEvent): Float {
            return event.rawY
        }

        /**
         * Applies a live drag. dx is the raw finger x minus the view-local down x, so it is
         * negative only when the view would start left of the screen. The left margin then
         * follows, down to minus the view width: for width 200, dx -50 gives -50 and dx -300 gives
         * -200. Otherwise the previous left margin is kept.
         */
        private fun moveInScreenEdges(dx: Int, dy: Int) {
            val params = layoutParams as? LayoutParams
            if (params != null) {
                val lastLeftMargin = params.leftMargin
                val viewWidth = measuredWidth
                // dragging left pushes the view off screen by at most its width
                params.setMargins(
                    if (dx < 0) 0 - min(abs(dx), viewWidth) else lastLeftMargin,
                    (dy / abs(scale)).toInt(),
                    0,
                    0
                )
            }
            layoutParams = params
        }

        /**
         * Settles a finished drag. Dragging left by at least half the width (for example dx -100
         * with width 200) calls onDismiss and leaves the layout untouched. Otherwise the button
         * snaps back to left margin 0 at the dropped height, unless it overlaps the safe area.
         */
        private fun updateLocationAfterDragging(dx: Int, dy: Int) {
            val viewWidth = width
            if (dx < 0 && abs(dx) >= viewWidth / 2) {
                // dismiss when dragged far enough to the left
                floatViewEvent?.onDismiss()
            } else {
                val params = layoutParams as? LayoutParams
                if (params != null) {
                    // The box the button would occupy at the dropped height, in margin units.
                    val curPosition = Rect(
                        0,
                        (dy / abs(scale)).toInt(),
                        measuredWidth,
                        (dy / abs(scale)).toInt() + measuredHeight
                    )
                    // The safe area is in screen coordinates, so it is divided by scale before
                    // being compared in margin units.
                    safeArea?.let { safeArea ->
                        val newSafeArea = Rect(
                            (safeArea.left / abs(scale)).toInt(),
                            (safeArea.top / abs(scale)).toInt(),
                            (safeArea.right / abs(scale)).toInt(),
                            (safeArea.bottom / abs(scale)).toInt(),
                        )
                        if (curPosition.intersect(newSafeArea)) {
                            val screenWidth = ScreenUtils2.getScreenWidth(activity)
                            val screenHeight = ScreenUtils2.getScreenHeight(activity)
                            if (screenWidth > screenHeight) {
                                // landscape
                                // move to bottom
                                params.setMargins(
                                    0,
                                    (dy / scale).toInt() + newSafeArea.bottom,
                                    0,
                                    0
                                )
                            } else {
                                // portrait
                                // move to right edge
                                params.setMargins(
                                    newSafeArea.right,
                                    (dy / abs(scale)).toInt(),
                                    0,
                                    0
                                )
                            }
                        } else {
                            // No overlap, so the button returns flush to the left edge.
                            params.setMargins(
                                0,
                                (dy / abs(scale)).toInt(),
                                0,
                                0
                            )
                        }
                    } ?: run {
                        params.setMargins(
                            0,
                            (dy / abs(scale)).toInt(),
                            0,
                            0
                        )
                    }
                }
                layoutParams = params
            }
        }

        /**
         * Order matters: updateLocation sets the layout params first, then safeArea is read so
         * that updateLocationToSafeArea can shift them.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            updateLocation()
            safeArea = ScreenUtils2.getSafeArea(activity)
            updateLocationToSafeArea()
        }

        /**
         * Lays the button out again when the orientation flips. The safe area is not read again
         * here, only on the next press.
         */
        override fun onConfigurationChanged(newConfig: Configuration?) {
            super.onConfigurationChanged(newConfig)
            updateLocation()
        }

        override fun onTouchEvent(event: MotionEvent?): Boolean {
            if ((event?.action == MotionEvent.ACTION_DOWN)) {
                safeArea = ScreenUtils2.getSafeArea(activity)
                floatViewEvent?.onPress()
                isClick = true
                downX = event.x.toInt()
                downY = event.y.toInt()
                downRawX = getX(event).toInt()
                downRawY = getY(event).toInt()
                // Screen y of the view's top, for example raw 600 minus local 10 gives 590.
                val tmpDownY = downRawY - downY

                val params = layoutParams as? LayoutParams
                if (params != null) {
                    val curTopMargin = params.topMargin
                    if (curTopMargin != 0 && tmpDownY != 0) {
                        // With a top margin of 295 this gives scale 2.0. A later move to raw y 700
                        // then gives dy 690 and a top margin of 345.
                        scale = abs(tmpDownY.toFloat()) / abs(curTopMargin.toFloat())
                        if (scale == 0f) {
                            scale = 1f
                        }
                    }
                }
                layoutParams = params
            } else if (event?.action == MotionEvent.ACTION_MOVE) {
                // Raw position minus the view-local down offset gives where the view's top-left
                // corner should sit on screen.
                val moveX = getX(event).toInt() - downX
                val moveY = getY(event).toInt() - downY

                moveInScreenEdges(moveX, moveY)

                // Leaving the slop box cancels the click for the rest of the gesture, even if the
                // finger comes back.
                if (getX(event).toInt() <= downRawX - touchSlop || getX(event).toInt() >= downRawX + touchSlop ||
                    getY(event).toInt() <= downRawY - touchSlop || getY(event).toInt() >= downRawY + touchSlop
                ) {
                    isClick = false
                }
            } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                // onRelease fires on both up and cancel, but onClick fires only on up with no
                // drag, so a cancelled tap reports a release without a click.
                floatViewEvent?.onRelease()

                val totalMoveX = getX(event).toInt() - downX
                val totalMoveY = getY(event).toInt() - downY
                if (!isClick) {
                    updateLocationAfterDragging(totalMoveX, totalMoveY)
                } else if (event?.action == MotionEvent.ACTION_UP) {
                    floatViewEvent?.onClick()
                }

                downX = 0
                downY = 0
                downRawX = 0
                downRawY = 0
            }
            // Because the view is clickable, the base handler consumes the gesture, so move and up
            // events keep arriving.
            return super.onTouchEvent(event)
        }
    }
}
