/*
 * Moves the children of a ViewGroup up and down by one vertical offset, clamped between bounds
 * read from the supplied providers, and drives that offset from touch drags, OverScroller flings
 * and nested scrolling. Touch events pass through handleInterceptEvent or handleTouchEvent, which
 * detect a drag past the touch slop, feed scrollDelta while dragging and try a fling on release;
 * computeScroll must then be called each frame to step the scroller. As a nested parent it takes a
 * child's scroll where its rules allow, and as a nested child of its own parent it hands on what
 * it leaves through childHelper. Every change of child position goes through applyOffset, which
 * shifts the filtered children, reports overflow upward and notifies the listener, while
 * touchState and scrollState decide which path is active.
 */
package com.landaren.sora.widget.utils

import android.graphics.PointF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChild2
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParent
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat

/**
 * <pre>
 *     作用：滚动帮助类，处理手势和嵌套滑动
 * </pre>
 */
class ScrollHelper(
    private val target: ViewGroup,
    private val maxScrollOffsetProvider: () -> Int,
    private val minScrollOffsetProvider: () -> Int,
    private val defaultScrollOffsetProvider: () -> Int,
    private val scrollFilter: (View) -> Boolean = { true }
) : NestedScrollingParent, NestedScrollingParent2, NestedScrollingParent3, NestedScrollingChild,
    NestedScrollingChild2, NestedScrollingChild3 {

    // Read from defaultScrollOffsetProvider when the helper is built, so that provider must
    // already answer at construction; a larger value moves the filtered children further up.
    var currentOffset = defaultScrollOffsetProvider()
        private set
    // Bounds used by applyOffset only while scrollState is FLING; fling2 rewrites them per
    // direction so one side stops at the default offset, and outside a fling the providers are
    // read instead.
    private var maxOffset = maxScrollOffsetProvider()
    private var minOffset = minScrollOffsetProvider()


    // Created on first use from the target's context, like the slop and fling thresholds below.
    private val scroller by lazy { OverScroller(target.context) }
    private val touchSlop by lazy { ViewConfiguration.get(target.context).scaledTouchSlop }
    private val minFlingVelocity by lazy { ViewConfiguration.get(target.context).scaledMinimumFlingVelocity }
    private val maxFlingVelocity by lazy { ViewConfiguration.get(target.context).scaledMaximumFlingVelocity }

    // Obtained on demand by obtainVelocityTracker and released by resetTouch at the end of each
    // gesture.
    private var velocityTracker: VelocityTracker? = null
    // Last point of the active pointer; drag deltas are measured from it, and it moves forward on
    // each scrolled move.
    private val lastTouch = PointF()
    // pointerX and pointerY fall back to pointer 0 when this id is missing from an event.
    private var activePointerId = 0

    // Set from outside; while true, onNestedPreScroll lets touch scrolls move the offset freely
    // and onNestedPreFling may take a fling.
    var dragging = false

    // None until a move passes the touch slop; Scroll while dragging, Forgo after a horizontal
    // move, and back to None on up or cancel.
    private var touchState: TouchState = TouchState.None
    private var scrollState: ScrollState = ScrollState.IDLE

    // Scratch arrays reused on every call; scrollConsumed is handed in by the overloads without a
    // consumed array and is never cleared, so onNestedScroll works from the change in its second
    // slot rather than its value.
    private val scrollConsumed = IntArray(2)
    private val nestedConsumed = IntArray(2)
    private val nestedOffset = IntArray(2)
    // flingMode limits flings started by this helper's own touch release; nestedFlingMode limits
    // those started from a nested child's fling, and NONE also makes onStartNestedScroll refuse
    // non-touch nested scrolls.
    var flingMode: FlingMode = FlingMode.BOTH
    var nestedFlingMode: FlingMode = FlingMode.BOTH
    private var currentFlingMode: FlingMode = FlingMode.BOTH

    var listener: ScrollListener? = null

    // parentHelper keeps the axes of the nested scroll accepted from a child; childHelper talks to
    // this target's own nested parent.
    private val parentHelper: NestedScrollingParentHelper by lazy { NestedScrollingParentHelper(target) }
    private val childHelper: NestedScrollingChildHelper by lazy { NestedScrollingChildHelper(target) }

    /**
     * NestedScrollable的控制 --------------------------------------------------------------------------------------
     */
    var enabled: Boolean = true
    // When true, both touch handlers return false at once and onStartNestedScroll refuses;
    // enabled, above, is read only by onStartNestedScroll.
    var locked = false
    /**
     * NestedScrollable的控制 --------------------------------------------------------------------------------------
     */

    // ScrollHelper自身的滚动控制 ---------------------------------------------------------------------------------
    private fun obtainVelocityTracker(): VelocityTracker {
        // Returns the same tracker for the whole gesture and obtains a new one only after
        // recycleVelocityTracker cleared the field.
        return velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
    }

    // Returns true once a vertical drag has started, and at once for every later event while that
    // drag lasts.
    fun handleInterceptEvent(event: MotionEvent?): Boolean {
        if (locked) return false
        if (touchState.isScroll()) return true

        if (event != null) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    activePointerId = event.getPointerId(0)
                    lastTouch.set(event.pointerX, event.pointerY)
                    // A down while a fling or animation runs stops the scroller and treats the
                    // touch as a drag at once, so the finger catches the moving content without
                    // passing the slop.
                    if (!scroller.isFinished) {
                        scroller.abortAnimation()
                        scroller.computeScrollOffset()
                        setTouchState(TouchState.Scroll)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (touchState.isScroll()) {
                        obtainVelocityTracker().addMovement(event)
                    }
                    // Also runs before a drag starts, so the slop test can switch the state to
                    // Scroll or Forgo.
                    handleTouchMove(event.pointerX, event.pointerY)
                }
                MotionEvent.ACTION_UP -> {
                    handleTouchUp()
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelTouch(event.pointerX, event.pointerY)
                }
                // When a pointer other than the active one lifts, tracking stays as it is; only if
                // the active id cannot be found does it restart from pointer 0 with a cleared
                // velocity.
                MotionEvent.ACTION_POINTER_UP -> if (!switchPointerOnUp(event)) findActivePointerIndex(event) {
                    lastTouch.set(event.pointerX, event.pointerY)
                    obtainVelocityTracker().clear()
                }
            }
        }
        // Intercepts only once the state is Scroll; a None or Forgo gesture is left to the
        // children.
        return touchState == TouchState.Scroll
    }

    // If the scroller is running, jumps to y at once and, with overScroll, starts a spring back
    // into the range 0 to maxScrollOffsetProvider(); otherwise behaves as scrollTo.
    fun scrollToOffset(x: Int, y: Int, animate: Boolean, overScroll: Boolean) {
        if (!scroller.isFinished) {
            applyOffset(0, y, 0, currentOffset)
            if (overScroll) {
                scroller.springBack(0, currentOffset, 0, 0, 0, maxScrollOffsetProvider())
            }
            invalidateView()
        } else {
            scrollTo(x, y)
        }
    }

    // Clamps the requested y, moves the children by the accepted step and reports what clamping
    // cut off. Example: previousY 50, min 0 and y -30 give currentOffset 0 and myStep -50, so the
    // children move down 50 px, and dstDy -30 goes to the nested parent as unconsumed.
    private fun applyOffset(x: Int, y: Int, fling: Int, previousY: Int) {
        val isFling = scrollState == ScrollState.FLING
        // During a fling the direction bounds stored by fling2 apply, so a fling can stop at the
        // default offset; any other move uses the full provider range.
        val max = if (isFling) maxOffset else maxScrollOffsetProvider()
        val min = if (isFling) minOffset else minScrollOffsetProvider()

        currentOffset = y
        if (y > max) {
            currentOffset = max
        }

        if (currentOffset < min) {
            currentOffset = min
        }

        val myStep = currentOffset - previousY
        val dstDy = y - currentOffset

        // A fling that makes no progress because it hit a bound is aborted, so the next
        // computeScroll finds the scroller finished and reports IDLE.
        if (myStep == 0) {
            if (isFling && !scroller.isFinished) {
                scroller.abortAnimation()
            }
        } else {
            for (i in 0 until target.childCount) {
                target.getChildAt(i)?.let {
                    if (scrollFilter(it)) {
                        // Children move opposite to the offset: a step of +10 moves each filtered
                        // child up 10 px.
                        it.offsetTopAndBottom(myStep.times(-1))
                    }
                }
            }
        }

        // The type is non-touch during a fling so the parent can tell the overflow from a drag.
        if (dstDy != 0) {
            val type = if (isFling) ViewCompat.TYPE_NON_TOUCH else ViewCompat.TYPE_TOUCH
            // 向上传递滚动，是我们自身解析后的剩余dstDy
            // 向下传递滚动，是我们自身解析后的myStep
            dispatchNestedScroll(0, myStep, 0, dstDy, nestedOffset, type, nestedConsumed)
        }

        // Called on every applyOffset, also when myStep is 0.
        listener?.onOffsetChanged(myStep, currentOffset)
    }

    // Cancel ends the gesture without trying a fling: it only resets touch state and the tracker.
    private fun cancelTouch(x: Float, y: Float) {
        resetTouch()
    }

    // Returns true for every event that passes the two early checks, so the target keeps receiving
    // the gesture.
    fun handleTouchEvent(event: MotionEvent?): Boolean {
        // 外界主动锁住
        if (locked) return false
        // After a horizontal move has marked the gesture Forgo, move events are refused.
        if (touchState == TouchState.Forgo && event?.actionMasked == MotionEvent.ACTION_MOVE) return false

        if (event != null) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    activePointerId = event.getPointerId(0)
                    lastTouch.set(event.pointerX, event.pointerY)
                    if (!scroller.isFinished) {
                        scroller.abortAnimation()
                        scroller.computeScrollOffset()
                        setTouchState(TouchState.Scroll)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (touchState.isScroll()) {
                        obtainVelocityTracker().addMovement(event)
                    }
                    handleTouchMove(event.pointerX, event.pointerY)
                }
                MotionEvent.ACTION_UP -> {
                    // The up event is added before the velocity is read, so the release point
                    // counts toward the fling speed.
                    if (touchState.isScroll()) {
                        obtainVelocityTracker().addMovement(event)
                    }
                    handleTouchUp()
                }
                MotionEvent.ACTION_CANCEL -> {
                    cancelTouch(event.pointerX, event.pointerY)
                }
                MotionEvent.ACTION_POINTER_UP -> if (!switchPointerOnUp(event)) findActivePointerIndex(event) {
                    lastTouch.set(event.pointerX, event.pointerY)
                    obtainVelocityTracker().clear()
                }
            }
        }
        return true
    }

    // Adding 0.5 before toInt rounds positive deltas to nearest, so 12.6 px gives 13, while toInt
    // truncates toward zero for negative ones, so -12.6 px gives -12.
    private fun handleTouchMove(x: Float, y: Float) {
        val dy = (y - lastTouch.y + 0.5f).toInt()
        // While dragging, each move scrolls by the finger delta: moving down 20 px calls
        // scrollDelta(20), which lowers the offset by 20 and moves the children down.
        if (touchState.isScroll()) {
            lastTouch.set(x, y)
            scrollDelta(dy)
        } else if (touchState == TouchState.None) {
            val dx = (x - lastTouch.x + 0.5f).toInt()
            // A vertical drag starts only past the slop and only if no nested vertical scroll from
            // a child is in progress.
            if (Math.abs(dy) > touchSlop && (getNestedScrollAxes() and ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
                setTouchState(TouchState.Scroll)
                // Restarting from here keeps the slop distance itself from being scrolled.
                lastTouch.set(x, y)
                // Stops ancestors from intercepting the rest of this drag.
                target.parent?.requestDisallowInterceptTouchEvent(true)
            } else if (Math.abs(dx) > touchSlop) {
                setTouchState(TouchState.Forgo)
            }
        }
    }

    // Velocity is in pixels per second, capped at the system maximum and read for the active
    // pointer; a positive value means the finger moved down. If neither a fling nor a bounce
    // starts, the scroll ends in IDLE at once.
    private fun handleTouchUp() {
        if (touchState.isScroll()) {
            val velocityTracker = obtainVelocityTracker()
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
            val velocity = velocityTracker.getYVelocity(activePointerId).toInt()
            val flinging = fling2(velocity, flingMode)
            if (!flinging) {
                setScrollState(ScrollState.IDLE)
            }
        }
        // Touch state goes back to None whether or not a fling started; the fling's own state
        // lives in scrollState.
        resetTouch()
    }

    // Schedules a redraw on the next animation frame; the scroller only moves the offset when
    // computeScroll is called.
    private fun invalidateView() {
        target.postInvalidateOnAnimation()
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }
    // ScrollHelper自身的滚动控制 ---------------------------------------------------------------------------------

    fun setOffset(
        animate: Boolean = true,
        offset: Int = defaultScrollOffsetProvider()
    ) {
        // With animate true the change is applied at once through applyOffset, clamping and moving
        // the children; with false only the stored offset changes, leaving the children where they
        // are and the listener unnotified.
        if (animate) {
            applyOffset(0, offset, 0, currentOffset)
        } else {
            currentOffset = offset
        }
    }

    private fun scrollBy(x: Int, y: Int) {
        scrollTo(x, y - currentOffset)
    }

    private fun scrollTo(x: Int, y: Int) {
        applyOffset(0, y, 0, currentOffset)
    }

    /**
     * 处理滚动
     */


    fun scrollToDefault() {
        // Jumps without animation, through applyOffset, to the current default offset.
        scrollTo(0, defaultScrollOffsetProvider())
    }

    // Moves the offset against the given delta and returns the change actually applied. Example:
    // at offset 50 with min 0, scrollDelta(80) asks for -30, is clamped to 0 and returns -50; the
    // missing -30 goes to the nested parent.
    fun scrollDelta(offset: Int): Int {
        val previousDelta = currentOffset
        applyOffset(0, previousDelta - offset, 0, previousDelta)
        return currentOffset - previousDelta
    }

    // Starts an OverScroller animation from the current offset to y; computeScroll applies each
    // step.
    private fun startScrollTo(y: Int) {
        currentFlingMode = FlingMode.BOTH
        scroller.startScroll(0, currentOffset, 0, y - currentOffset)
        invalidateView()
        setScrollState(ScrollState.SCROLL)
    }

    fun animateTo(x: Int, y: Int) {
        startScrollTo(y)
    }

    // The target is read from defaultScrollOffsetProvider at call time.
    fun animateToDefault() {
        animateTo(0, defaultScrollOffsetProvider())
    }

    // Takes a finger-direction velocity, positive for downward, and returns whether a fling or a
    // bounce started. Example: velocity 3000 sets min to the default offset and max to the
    // provider max, then flings with velocityY -3000, so the offset falls toward the default
    // offset and applyOffset stops it there.
    private fun fling2(velocity: Int, flingMode: FlingMode): Boolean {
        if (velocity > 0) {
            minOffset = defaultScrollOffsetProvider()
            maxOffset = maxScrollOffsetProvider()
        }
        if (velocity < 0) {
            maxOffset = defaultScrollOffsetProvider()
            minOffset = minScrollOffsetProvider()
        }
        // Velocities at or below the system minimum skip the fling and only try a spring back.
        if (Math.abs(velocity) > minFlingVelocity) {
            val velocityY = -velocity
            // A fast fling toward a bound the offset already sits on, or in a direction flingMode
            // does not allow, returns false, and no bounce is tried.
            if (velocityY < 0 && currentOffset > minScrollOffsetProvider() && flingMode.isFlingDown() || velocityY > 0 && currentOffset < maxScrollOffsetProvider() && flingMode.isFlingUp()) {
                // The scroller is given the full provider range, but applyOffset enforces the
                // tighter direction bounds set above.
                scroller.fling(
                    0,
                    currentOffset,
                    0,
                    velocityY,
                    0,
                    0,
                    minScrollOffsetProvider(),
                    maxScrollOffsetProvider(),
                    0,
                    0
                )
                currentFlingMode = flingMode
                invalidateView()
                setScrollState(ScrollState.FLING)
                return true
            }
            return false
        }
        // springBack starts, and returns true, only when the offset lies outside the provider
        // range; otherwise nothing moves and false is returned.
        val canBounce = scroller.springBack(
            0,
            currentOffset,
            0,
            0,
            minScrollOffsetProvider(),
            maxScrollOffsetProvider()
        )
        if (canBounce) {
            currentFlingMode = flingMode
            invalidateView()
            setScrollState(ScrollState.FLING)
        }
        return canBounce
    }

    // Entering Scroll from another state also marks the scroll SCROLL, which opens a nested scroll
    // with the parent; leaving Scroll does not change scrollState.
    private fun setTouchState(state: TouchState) {
        val oldState = touchState
        touchState = state
        if (oldState != state && state == TouchState.Scroll) {
            setScrollState(ScrollState.SCROLL)
        }
    }

    // Opens a vertical touch-type nested scroll with this target's parent on any change into
    // SCROLL or FLING, and stops it when going to IDLE from a non-idle state. The listener hears
    // every call, even when the state does not change.
    private fun setScrollState(state: ScrollState) {
        if (state != scrollState && state != ScrollState.IDLE) {
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
        } else if (state == ScrollState.IDLE && scrollState != ScrollState.IDLE) {
            stopNestedScroll()
        }
        scrollState = state
        listener?.onScrollStateChanged(state)
    }

    enum class TouchState {
        None,
        Scroll,
        Forgo;

        fun isScroll(): Boolean {
            return this == Scroll
        }
    }

    // IDLE when nothing moves, SCROLL for drags, nested scrolls and animateTo, FLING for flings
    // and bounces started by fling2.
    enum class ScrollState {
        IDLE,
        SCROLL,
        FLING
    }

    // UP lets a fling raise the offset, DOWN lets it lower it, BOTH allows both directions and
    // NONE neither.
    enum class FlingMode {
        NONE,
        UP,
        DOWN,
        BOTH;

        fun isFlingDown(): Boolean {
            return this == DOWN || this == BOTH
        }

        fun isFlingUp(): Boolean {
            return this == UP || this == BOTH
        }

        /**
         * UP and DOWN swap; NONE and BOTH are returned unchanged.
         */
        fun negate(): FlingMode {
            return when (this) {
                UP -> DOWN
                DOWN -> UP
                else -> this
            }
        }
    }

    // onOffsetChanged gets the step just applied and the new offset; onScrollStateChanged gets
    // each state set, repeats included.
    interface ScrollListener {
        fun onOffsetChanged(fromDelta: Int, offset: Int)
        fun onScrollStateChanged(state: ScrollState)
    }

    /**
     * 以下实现NestedScrollParent规定接口
     */

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // NestedScrollingChildHelper starts disabled, so nothing reaches this target's nested
        // parent until this is set true.
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return childHelper.hasNestedScrollingParent(type)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    // The child's velocityY follows scroll direction, so it is negated into the finger sign fling2
    // expects. If the child consumed the fling, NONE allows only a bounce; when this helper
    // flings, the parent is told the fling was consumed.
    override fun onNestedFling(
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        val isFlingY = fling2(
            velocityY.toInt().times(-1),
            if (consumed) FlingMode.NONE else nestedFlingMode
        )
        return if (isFlingY) {
            dispatchNestedFling(velocityX, velocityY, true)
            true
        } else {
            dispatchNestedFling(velocityX, velocityY, consumed)
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // A pre-fling is taken only while dragging, and only in a direction nestedFlingMode allows.
        val directionAllowed = !(velocityY > 0 && !nestedFlingMode.isFlingUp()) &&
            !(velocityY < 0 && !nestedFlingMode.isFlingDown())
        // fling2 is reached only when both earlier checks pass, since && stops at the first false.
        var preFlingY = dragging && directionAllowed && fling2(
            velocityY.toInt().times(-1),
            nestedFlingMode
        )

        if (velocityY > 0 && !nestedFlingMode.isFlingUp()) {
            preFlingY = false
        }

        if (velocityY < 0 && !nestedFlingMode.isFlingDown()) {
            preFlingY = false
        }
        // A pre-fling taken here is reported as consumed; otherwise the parent gets its own
        // pre-fling chance.
        return if (preFlingY) {
            preFlingY
        } else {
            dispatchNestedPreFling(velocityX, velocityY)
        }
    }

    // Non-zero while a nested scroll accepted from a child is active, which handleTouchMove uses
    // to hold back its own drag.
    override fun getNestedScrollAxes(): Int {
        return parentHelper.nestedScrollAxes
    }

    // Accepts only vertical nested scrolls while enabled and not locked and while the child view
    // is enabled; a non-touch scroll is refused when nestedFlingMode is NONE.
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (locked) return false
        return enabled && target.isEnabled && (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && (type != ViewCompat.TYPE_NON_TOUCH || nestedFlingMode != FlingMode.NONE)
    }

    // Stops any running fling or animation so the child's scroll takes over, marks SCROLL, records
    // the axes and then opens a vertical nested scroll with this target's own parent.
    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        setScrollState(ScrollState.SCROLL)
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
        startNestedScroll(axes and ViewCompat.SCROLL_AXIS_VERTICAL)
    }

    // If a fling is still running the state stays as it is, and computeScroll reports IDLE once
    // the scroller ends.
    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
        if (scroller.isFinished) {
            setScrollState(ScrollState.IDLE)
        }
    }

    // Before the child scrolls, this helper may take part of dy. Touch scrolls while dragging are
    // taken in full within the provider range; otherwise only the part that brings the offset back
    // to the default is taken. What is left goes to this target's parent, whose share is added
    // into consumed.
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {

        val currY = defaultScrollOffsetProvider()
        var deltaY = -dy


        // 拖动中的触摸滚动不做回弹限制，直接由自身消费
        if (!dragging || type == ViewCompat.TYPE_NON_TOUCH) {
            // Example: default 0, offset 40 and dy -100 give deltaY 100, capped to 40;
            // scrollDelta(40) brings the offset to 0 and consumed[1] becomes -40, leaving -60 for
            // the parent and the child.
            if (deltaY > 0 && currentOffset > currY) {
                deltaY = Math.min(deltaY, currentOffset - currY)
            } else if (deltaY < 0 && currentOffset < currY) {
                deltaY = Math.max(deltaY, currentOffset - currY)
            } else {
                deltaY = 0
            }
        }

        if (deltaY != 0) {
            // scrollDelta returns the applied change, which has the same sign as dy, so it can be
            // stored as consumed directly.
            consumed[1] = scrollDelta(deltaY)
        }
        val deltaXL = dx - consumed[0]
        val deltaYL = dy - consumed[1]

        // The four-argument form dispatches as a touch scroll whatever type this call has.
        if (dispatchNestedPreScroll(deltaXL, deltaYL, nestedConsumed, null)) {
            consumed[0] += nestedConsumed[0]
            consumed[1] += nestedConsumed[1]
        }
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, scrollConsumed)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // Only touch scrolls are handled; what the child could not use goes first to this target's
        // parent, and the rest is consumed here and applied to the offset.
        if (type != ViewCompat.TYPE_TOUCH) return
        val myStepYOld = consumed[1]
        dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            nestedOffset,
            type,
            consumed
        )
        // Example: dyUnconsumed 30 with the parent taking 10 gives stepRestDy 20, so consumed[1]
        // grows by 20 even if clamping applies less, and scrollDelta(-20) raises the offset by up
        // to 20. When the parent leaves nothing, the step is dyUnconsumed plus the window shift
        // reported in nestedOffset.
        val stepRestDy = dyUnconsumed - (consumed[1] - myStepYOld)
        val stepYDy = if (stepRestDy == 0) dyUnconsumed + nestedOffset[1] else stepRestDy
        consumed[1] += stepYDy
        scrollDelta(-stepYDy)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return childHelper.startNestedScroll(axes, type)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    override fun stopNestedScroll(type: Int) {
        childHelper.stopNestedScroll(type)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int,
        consumed: IntArray
    ) {
        childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow,
            type,
            consumed
        )
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return startNestedScroll(axes, ViewCompat.TYPE_TOUCH)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow,
            type
        )
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow
        )
    }

    override fun onStopNestedScroll(target: View) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
        onNestedScroll(
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            ViewCompat.TYPE_TOUCH,
            scrollConsumed
        )
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH)
    }

    // Must be called each frame of a fling or animation: while the scroller runs, its y is applied
    // and another frame requested. Once it has finished and no drag is in progress, IDLE is set
    // again on every call.
    fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            applyOffset(0, scroller.currY, 0, currentOffset)
            invalidateView()
        } else if (!touchState.isScroll()) {
            setScrollState(ScrollState.IDLE)
        }
    }

    // Returns the index of activePointerId; if the event lacks it, adopts pointer 0 as the active
    // one, runs onError and returns 0.
    private fun findActivePointerIndex(event: MotionEvent, onError: (() -> Unit)? = null): Int {
        return event.findPointerIndex(activePointerId).let { foundPointerIndex ->
            if (foundPointerIndex < 0) {
                activePointerId = event.getPointerId(0)
                onError?.invoke()
                0
            } else {
                foundPointerIndex
            }
        }
    }

    // When the active pointer lifts, tracking moves to another pointer that stays down.
    private fun switchPointerOnUp(event: MotionEvent): Boolean {
        val index = event.actionIndex
        // Returns false, changing nothing, when the lifted pointer is not the tracked one.
        if (event.getPointerId(index) != activePointerId) return false
        // With index 0 lifted the next pointer is index 1, otherwise index 0; lastTouch and the
        // tracker restart there so no jump is scrolled.
        val newIndex = if (index == 0) 1 else 0
        activePointerId = event.getPointerId(newIndex)
        lastTouch.set(event.getX(newIndex), event.getY(newIndex))
        obtainVelocityTracker().clear()
        return true
    }

    // Ends the gesture: back to None, with the tracker released.
    private fun resetTouch() {
        setTouchState(TouchState.None)
        recycleVelocityTracker()
    }

    // Each read resolves the active pointer's index, falling back to pointer 0.
    private val MotionEvent.pointerX
        get() = getX(findActivePointerIndex(this))
    private val MotionEvent.pointerY
        get() = getY(findActivePointerIndex(this))
}
