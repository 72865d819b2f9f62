/*
 * Shows a floating strip of network readings (latency, packet loss, bandwidth, frame rate) that
 * can be dragged to any screen edge. Live values reach updateNetStatsViews through the observer on
 * viewModel's states. A NetStateViewRecord sets which readings are visible, which edge the strip
 * sits on and where along that edge. After enableDrag, touches on the drag icon move the view by
 * shifting its ConstraintLayout margins and switch orientation when the finger enters an edge
 * strip. On release, computeSnapPoint picks a resting spot that tries to stay clear of the notch
 * rectangle, animateSnap moves the view there, and onPositionChanged reports the side and percent;
 * applyRecord uses the same snap computation to restore a saved placement.
 */
package com.landaren.gamecloud.playcenter.view

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.language.LocaleManager
import app.log.Logger
import app.notch.ProfileState
import app.notch.StateHolder
import sdk.R
import app.util.ActivityUtils
import app.util4.AppUtils
import app.util4.NetworkMonitor
import app.util4.ScreenUtils2
import app.util4.getColor

/**
 * 显示与游戏关联的网络状态信息
 */
class NetStateView : LinearLayout {
    /**
     * Callbacks for a host that follows a drag: onDragFinished fires on release, as the snap
     * animation starts, and onBoundsChanged fires on every touch-down once the four edge strips
     * have been recomputed.
     */
    interface PositionListener {
        fun onDragStarted()
        fun onDragFinished()
        /**
         * The four rects are this view's own mutable instances and are reset on every press, so a
         * listener that keeps them will see later values.
         */
        fun onBoundsChanged(topRect: Rect, bottomRect: Rect, leftRect: Rect, rightRect: Rect)
    }

    /**
     * The observer registered in the constructor passes every ProfileState posted to states on to
     * updateNetStatsViews.
     */
    val viewModel = StateHolder()

    /**
     * Holds whatever inflate returned in the constructor.
     */
    private var rootView: View
    private var listener: PositionListener ?= null
    /**
     * Only applyRecord reads this flag. While it is true, records are ignored and currentRecord is
     * left unchanged; dragging still works.
     */
    private var locked = false
    /**
     * Notch area in screen coordinates. onDragEnd passes it to computeSnapPoint, and applyRecord
     * uses it as its default.
     */
    private var notchRect: Rect ?= null

    /**
     * Called when a snap animation ends, with a NetStateViewRecord SIDE_* code and the centre's
     * fraction along that edge. The default does nothing.
     */
    var onPositionChanged: (side: Int, percent: Float) -> Unit = { _, _ -> }

    /**
     * Set by the first updateNetStatsViews call whether or not a record is stored, so that call
     * re-applies a record at most once.
     */
    private var recordApplied = false
    /**
     * Last record accepted by applyRecord; it is re-applied on the first stats update.
     */
    private var currentRecord: NetStateViewRecord ?= null

    companion object {
        const val KEY_NET_STATE_RECORD = "key_net_state_record"

        /**
         * Has the same value as LinearLayout.HORIZONTAL (0), so it can be compared directly with
         * orientation.
         */
        const val ORIENTATION_HORIZONTAL = 0

        /**
         * Alpha the strip keeps until enableDrag raises it to 1.
         */
        private const val DIMMED_ALPHA = 0.35f

        private const val DEFAULT_SNAP_DISTANCE = 10

        /**
         * Height of the top and bottom edge strips built by updateDragBounds and tested in
         * onDragging.
         */
        private val EDGE_HEIGHT = AppUtils.dp2px(32)

        /**
         * Width of the left and right edge strips.
         */
        private val EDGE_WIDTH = AppUtils.dp2px(80)

        /**
         * Uses the net_wifi_* set when NetworkMonitor reports an active network and the
         * net_mobile_* set otherwise. Levels 0 to 3 run from green to red, and any other level
         * falls back to green.
         */
        fun iconFor(level: Int): Int {
            return if(NetworkMonitor.hasActiveNetwork()) {
                when(level) {
                    0 -> R.drawable.net_wifi_green
                    1 -> R.drawable.net_wifi_yellow
                    2 -> R.drawable.net_wifi_orange
                    3 -> R.drawable.net_wifi_red
                    else -> R.drawable.net_wifi_green
                }
            } else {
                when(level) {
                    0 -> R.drawable.net_mobile_green
                    1 -> R.drawable.net_mobile_yellow
                    2 -> R.drawable.net_mobile_orange
                    3 -> R.drawable.net_mobile_red
                    else -> R.drawable.net_mobile_green
                }
            }
        }

        /**
         * Maps levels 0 to 3 to the success, notice, warn and error colours. Any other level,
         * negative ones included, gets the success colour.
         */
        fun colorFor(level: Int): Int {
            return when(level) {
                0 -> R.color.function_success
                1 -> R.color.function_notice
                2 -> R.color.function_warn
                3 -> R.color.function_error
                else -> R.color.function_success
            }
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Property initializers in this class run after super and before this body. So the edge rects
     * and drag listener already exist here, and the snapDistance set below replaces its initial 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // 不接受焦点
        isFocusable = false
        isClickable = false

        // inflate with a non-null root attaches the layout to this view and returns the root
        // itself, so rootView is this NetStateView and dimming it dims the whole strip.
        val view = LayoutInflater.from(context).inflate(R.layout.net_state_layout, this)
        rootView = view
        rootView.alpha = DIMMED_ALPHA

        // observeForever has no lifecycle owner, so updates keep arriving as long as the observer
        // stays registered. Fields map by position: flags becomes pingLevel, ratio bandwidth,
        // level fps, enabled fpsAlert, score lossRate and mode lossLevel.
        viewModel.states.observeForever(object : Observer<ProfileState> {
            override fun onChanged(t: ProfileState) {
                updateNetStatsViews(
                    t.startTime, t.flags, t.ratio, t.level, t.enabled, t.score, t.mode
                )
            }

        })

        snapDistance = DEFAULT_SNAP_DISTANCE
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun notifyPositionChanged() {
        // Vertical layouts sit on a side edge and horizontal ones on the top or bottom edge.
        // Example: a vertical view with left 1800 on a 2400-wide screen is at or past 1200, so it
        // reports SIDE_RIGHT.
        if (orientation != ORIENTATION_HORIZONTAL) { // vertical, left or right
            // The side codes are NetStateViewRecord's SIDE_* values, so the callback can be stored
            // as a NetStateViewRecord. Percent is the view centre over the screen size. Example: top
            // 400 and bottom 680 on a 1080-high screen give 0.5.
            val side = if (left >= screenWidth/2) NetStateViewRecord.SIDE_RIGHT else NetStateViewRecord.SIDE_LEFT
            val percent = (top + bottom) / 2f / screenHeight
            onPositionChanged(side, percent)
        } else { // horizontal, top or bottom
            // Top is tested against half the screen height, so top 20 on a 1080-high screen gives
            // SIDE_TOP. Percent then comes from the horizontal centre: left 900 and right 1500
            // over 2400 give 0.5.
            val side = if (top < screenHeight/2) NetStateViewRecord.SIDE_TOP else NetStateViewRecord.SIDE_BOTTOM
            val percent = (left + right) / 2f / screenWidth
            onPositionChanged(side, percent)
        }
    }

    /**
     * 拖拽完成
     */
    private fun onDragEnd() {
        // 松手后恢复静态背景
        val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
        // The static background replaces the highlighted one set on touch-down.
        container.background = createBackground(false)

        // Both branches hand the current frame and orientation to computeSnapPoint, then animate
        // from the present top-left to the returned point; only the orientation argument differs.
        if (orientation == VERTICAL) {
            val result = computeSnapPoint(VERTICAL, Rect(left, top, right, bottom), notchRect)
            Logger.debug("onDragEnd , endLeft : ${result.x}, endTop : ${result.y}")
            animateSnap(left.toFloat(), result.x.toFloat(), top.toFloat(), result.y.toFloat())
        } else {
            val result = computeSnapPoint(HORIZONTAL, Rect(left, top, right, bottom), notchRect)
            Logger.debug("onDragEnd , endLeft : ${result.x} , endTop : ${result.y}")
            animateSnap(left.toFloat(), result.x.toFloat(), top.toFloat(), result.y.toFloat())
        }

        // Runs before the animation has moved the view, so the left/right choice in
        // updateIconGravity uses the release position.
        updateIconGravity()

        // Fires as the animation begins; onPositionChanged comes only when the animation ends.
        listener?.onDragFinished()
    }

    /**
     * 拖拽中预览显示方向
     */
    fun onDragging(x: Int, y: Int, dx: Int, dy: Int) {
        Logger.debug("Dragging : ($x, $y), ($dx, $dy)")

        // x and y are the finger's raw screen coordinates, tested against the strips from
        // updateDragBounds; dx and dy are only logged. A horizontal strip turns vertical in the
        // left or right strip, and a vertical one turns horizontal in the top or bottom strip.
        if (orientation == LinearLayout.HORIZONTAL) { // 拖到左右边缘
            val inLeft = leftRect.contains(x, y)
            val inRight = rightRect.contains(x, y)
            if (inLeft || inRight) {
                // Style is applied before the orientation switch. forceApply stays false, so the
                // highlighted drag background is kept.
                applyOrientationStyle(orientation, LinearLayout.VERTICAL)
                setOrientation(LinearLayout.VERTICAL)

                // The readings sit in the inner container, so its orientation is switched along
                // with the outer one.
                val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
                container.orientation = LinearLayout.VERTICAL
            }
        } else { // 拖到上下边缘
            val inTop = topRect.contains(x, y)
            val inBottom = bottomRect.contains(x, y)
            if (inTop || inBottom) {
                applyOrientationStyle(orientation, LinearLayout.HORIZONTAL)
                setOrientation(LinearLayout.HORIZONTAL)

                val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
                container.orientation = HORIZONTAL
            }
        }
    }

    /**
     * Only stores the rect. It takes effect at the next snap, whether from a drag release or from
     * an applyRecord call that uses the default.
     */
    fun setNotchRect(notchRect: Rect?) {
        this.notchRect = notchRect
        onNotchRectChanged()
    }

    /**
     * Vertical mode uses the checkbox_* labels, 8/16 dp container padding and top gaps between
     * rows. Horizontal mode uses the play_center_notice_* labels, 16/3 dp padding and an 8 dp gap
     * before each label.
     */
    fun applyOrientationStyle(oldOrientation: Int, newOrientation: Int, forceApply: Boolean = false) {
        if(newOrientation == LinearLayout.VERTICAL) {
            setGravity(Gravity.START)
            findViewById<TextView>(R.id.tv_ping).text = LocaleManager.getText("checkbox_latency")
            findViewById<TextView>(R.id.tv_loss).text = LocaleManager.getText("checkbox_loss")
            findViewById<TextView>(R.id.tv_band).text = LocaleManager.getText("checkbox_bandwidth")
            findViewById<TextView>(R.id.tv_fps).text = LocaleManager.getText("checkbox_fps")
            findViewById<LinearLayout>(R.id.llNetStateContainer).setPadding(
                AppUtils.dp2px(8), AppUtils.dp2px(16), AppUtils.dp2px(8), AppUtils.dp2px(16)
            )

            listOf(
                findViewById<TextView>(R.id.tv_ping),
                findViewById<TextView>(R.id.tv_band),
                findViewById<TextView>(R.id.tv_loss),
                findViewById<TextView>(R.id.tv_fps)
            ).forEach {
                it.setPadding(0, AppUtils.dp2px(10), 0, 0)
            }

            listOf(
                findViewById<TextView>(R.id.tv_ping_value),
                findViewById<TextView>(R.id.tv_band_value),
                findViewById<TextView>(R.id.tv_loss_value),
                findViewById<TextView>(R.id.tv_fps_value)
            ).forEach {
                it.setPadding(0, AppUtils.dp2px(4), 0, 0)
            }
        } else {
            setGravity(Gravity.CENTER_VERTICAL)

            findViewById<TextView>(R.id.tv_ping).text = LocaleManager.getText("play_center_notice_delay")
            findViewById<TextView>(R.id.tv_loss).text = LocaleManager.getText("play_center_notice_pack_loss_rate")
            findViewById<TextView>(R.id.tv_band).text = LocaleManager.getText("play_center_notice_band")
            findViewById<TextView>(R.id.tv_fps).text = LocaleManager.getText("play_center_notice_fps")

            findViewById<LinearLayout>(R.id.llNetStateContainer).setPadding(
                AppUtils.dp2px(16), AppUtils.dp2px(3), AppUtils.dp2px(16), AppUtils.dp2px(3)
            )

            listOf(
                findViewById<TextView>(R.id.tv_ping),
                findViewById<TextView>(R.id.tv_band),
                findViewById<TextView>(R.id.tv_loss),
                findViewById<TextView>(R.id.tv_fps)
            ).forEach {
                it.setPadding(AppUtils.dp2px(8), 0, 0, 0)
            }

            listOf(
                findViewById<TextView>(R.id.tv_ping_value),
                findViewById<TextView>(R.id.tv_band_value),
                findViewById<TextView>(R.id.tv_loss_value),
                findViewById<TextView>(R.id.tv_fps_value)
            ).forEach {
                it.setPadding(0, 0, 0, 0)
            }
        }

        // Before enableDrag the background is left alone. applyRecord passes forceApply true and
        // gets the static background; switches during a drag pass false and get the highlighted
        // one.
        if (dragEnabled) {
            val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
            container.background = createBackground(!forceApply)
        }
    }

    /**
     * 重置可拖动区域
     */
    fun updateDragBounds() {
        // Example on a 2400x1080 screen with EDGE_HEIGHT 96 and EDGE_WIDTH 240: top (0,0,2400,96),
        // bottom (0,984,2400,1080), left (0,96,240,984), right (2160,96,2400,984). Corners belong
        // to the top and bottom strips.
        topRect.set(0, 0, screenWidth, EDGE_HEIGHT)
        bottomRect.set(0, screenHeight-EDGE_HEIGHT, screenWidth, screenHeight)
        leftRect.set(0, EDGE_HEIGHT, EDGE_WIDTH, screenHeight-EDGE_HEIGHT)
        rightRect.set(screenWidth-EDGE_WIDTH, EDGE_HEIGHT, screenWidth, screenHeight-EDGE_HEIGHT)

       val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
        // The highlighted background shows that a drag is under way; onDragEnd restores the static
        // one.
        container.background = createBackground(true)

        listener?.onBoundsChanged(topRect, bottomRect, leftRect, rightRect)
    }

    /**
     * Turns an absolute top-left target into offsets from the position of the last layout pass and
     * lets updateMargins apply them. Example: left 300 and target x 100 give dx -200.
     */
    fun moveLeftTopTo(x: Int, y: Int) {
        Logger.debug("setLeftTopPointTo ($x, $y)")
        val dx = x-left
        val dy = y-top
        updateMargins(dx, dy)
    }

    /**
     * @param lossRate 丢包率
     * @param bandwidth 带宽，乘以1024后>=1000时显示为MB/s
     * @param fps 实时fps
     */
    fun updateNetStatsViews(
        startTime: Long,
        pingLevel: Int,
        bandwidth: Float,
        fps: Int,
        fpsAlert: Boolean,
        lossRate: Double,
        lossLevel: Int
    ) {
        // 更新ping的显示图标，并变色
        rootView.findViewById<ImageView>(R.id.ivPingIcon).setImageResource(iconFor(pingLevel))
        // Label and value share one colour: white while startTime is 0, otherwise the colour for
        // pingLevel.
        listOf(rootView.findViewById<TextView>(R.id.tv_ping), rootView.findViewById<TextView>(R.id.tv_ping_value)).forEach {
            it.setTextColor(
                if (startTime == 0L)
                    getColor(R.color.white)
                else
                    getColor(colorFor(pingLevel))
            )
        }
        // startTime is printed as the millisecond figure: 0 yields " - ms" and 45 yields "45ms".
        rootView.findViewById<TextView>(R.id.tv_ping_value).text = "${if (startTime == 0L) " - " else startTime}ms"

        listOf(rootView.findViewById<TextView>(R.id.tv_loss), rootView.findViewById<TextView>(R.id.tv_loss_value)).forEach {
            it.setTextColor(getColor(colorFor(lossLevel)))
        }
        // Prints one decimal and a percent sign, so 0.1 becomes "0.1%". lossRate is shown as given
        // and is not multiplied by 100.
        rootView.findViewById<TextView>(R.id.tv_loss_value).text = "%.1f%%".format(lossRate)

        // bandwidth is treated as MB/s and realBand as KB/s. 1.0 gives 1024 and shows "1.00MB/s";
        // 0.5 gives 512 and shows "512KB/s"; 0.98 gives 1003.52 and shows "0.98MB/s", so 1000 to
        // 1023 KB/s appear in MB/s below 1.
        val realBand = bandwidth*1024
        if(realBand >= 1000) {
            var df = DecimalFormat("0.00")
            // 保留两位小数
            rootView.findViewById<TextView>(R.id.tv_band_value).text =
                "${df.format(realBand / 1024f)}MB/s"
        } else {
            rootView.findViewById<TextView>(R.id.tv_band_value).text =
                "%.0fKB/s".format(realBand)
        }

        // 更新fps的显示
        listOf(rootView.findViewById<TextView>(R.id.tv_fps), rootView.findViewById<TextView>(R.id.tv_fps_value)).forEach {
            // With fpsAlert, label and value both take the error colour; otherwise both use
            // white_alpha_100.
            if (fpsAlert)
                it.setTextColor(getColor(R.color.function_error))
            else
                it.setTextColor(getColor(R.color.white_alpha_100))
        }
        rootView.findViewById<TextView>(R.id.tv_fps_value).text = fps.toString()

        // 仅应用一次
        if (!recordApplied) {
            // The flag flips even when no record is stored. A record therefore only returns
            // through this path if applyRecord ran before the first stats update, and enableDrag's
            // sample update counts as that first call.
            recordApplied = true
            currentRecord?.let { record ->
                applyRecord(record)
            }
        }
    }

    /**
     * Dragging the view
     */
    fun updateMargins(dx: Int, dy: Int) {
        // Only ConstraintLayout.LayoutParams are adjusted. Start and top margins grow by dx and dy
        // and are clamped at 0, while end and bottom shrink by the same amounts with no clamp.
        // Example: marginStart 100 and dx -150 give start 0 and end marginEnd + 150.
        Logger.debug("updatePoint to ($x, $y)")
        val layoutParams = this.layoutParams
        var marginParams: ConstraintLayout.LayoutParams ?= null
        if(layoutParams is ConstraintLayout.LayoutParams) {
            // apply returns the same params object, so marginParams and layoutParams are one
            // instance.
            marginParams = layoutParams.apply {
                val newStartMargin = (marginStart+dx).coerceAtLeast(0)
                val newEndMargin = marginEnd-dx
                val newTopMargin = (topMargin+dy).coerceAtLeast(0)
                val newBottomMargin = bottomMargin-dy
                Logger.debug("setMargins : [${newStartMargin}, ${newTopMargin}, ${newEndMargin}, ${newBottomMargin}]")
                setMargins(newStartMargin, newTopMargin, newEndMargin, newBottomMargin)
            }

            Logger.debug(
                "margins : [${(this.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0}(${marginParams.marginStart}), " +
                        "${(this.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0}, " +
                        "${(this.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0}(${marginParams.marginEnd}), " +
                        "${(this.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0}]"
            )
        }

        // Assigning layoutParams again makes the parent lay the view out at the new margins.
        this.layoutParams = marginParams
    }

    /**
     * 对齐方向方式
     * 根据位置切换对齐方式
     */
    fun updateIconGravity() {
        // A vertical view whose right edge is left of the middle aligns its content to the start
        // and the drag icon to the end with a 4 dp right margin; past the middle this is mirrored.
        // Example: right 300 on a 2400-wide screen is below 1200, so the first case applies.
        if (orientation == LinearLayout.VERTICAL) {
            if (right < screenWidth / 2) { // ->
                val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
                container.gravity = Gravity.START
                // Here LayoutParams resolves to LinearLayout.LayoutParams. If the icon's params
                // are of another type, the cast yields null and its gravity stays as it was.
                val imageView = findViewById<ImageView>(R.id.iconDragNetState)
                (imageView.layoutParams as? LayoutParams)?.apply {
                    gravity = Gravity.END
                    setMargins(0, 0, AppUtils.dp2px(4), 0)
                }
            } else { // <-
                val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
                container.gravity = Gravity.END
                val imageView = findViewById<ImageView>(R.id.iconDragNetState)
                (imageView.layoutParams as? LayoutParams)?.apply {
                    gravity = Gravity.START
                    setMargins(AppUtils.dp2px(4), 0, 0, 0)
                }
            }
        } else {
            val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
            // A horizontal strip centres everything vertically and drops the icon margins.
            container.gravity = Gravity.CENTER_VERTICAL
            val imageView = findViewById<ImageView>(R.id.iconDragNetState)
            (imageView.layoutParams as? LayoutParams)?.apply {
                gravity=Gravity.CENTER_VERTICAL
                setMargins(0, 0, 0, 0)
            }
        }
    }

    /**
     * Moves the top-left along a straight line over 300 ms, with each frame at start + (end -
     * start) * animatedValue. Example: start 100, end 0 and value 0.5 give 50. The last frame
     * lands on the end point.
     */
    fun animateSnap(startLeft: Float, endLeft: Float, startTop: Float, endTop: Float) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                val animX = it.animatedValue as Float
                val left = startLeft + (endLeft - startLeft) * animX
                val top = startTop + (endTop - startTop) * animX
                moveLeftTopTo(left.toInt(), top.toInt())
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // Android also calls onAnimationEnd after onAnimationCancel, so the side is
                    // reported even when the animator is cancelled.
                    notifyPositionChanged()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}

            })
        }.start()
    }

    /**
     * liuhai defaults to notchRect as it is at the time of the call. Visibility and orientation
     * change at once, but the position is set 100 ms later. With useAnim the view stays invisible
     * until it has been moved.
     */
    fun applyRecord(
        record: NetStateViewRecord,
        liuhai: Rect? = notchRect,
        useAnim: Boolean = false
    ) {
        // While locked the record is not stored either, so the first stats update cannot bring it
        // back.
        if (locked) return

        currentRecord = record

        if (useAnim) {
            AppUtils.setInvisible(this)
        }

        // flags must hold at least five entries, read at the INDEX_FLAG_* positions; a shorter
        // list throws IndexOutOfBoundsException.
        if (record.flags[NetStateViewRecord.INDEX_FLAG_NETWORK_TYPE]) {
            AppUtils.show(findViewById<ImageView>(R.id.ivPingIcon))
        } else {
            AppUtils.setGone(findViewById<ImageView>(R.id.ivPingIcon))
        }

        if (record.flags[NetStateViewRecord.INDEX_FLAG_LATENCY]) {
            listOf(findViewById<TextView>(R.id.tv_ping),
                findViewById<TextView>(R.id.tv_ping_value)).forEach{
                AppUtils.show(it)
            }
        } else {
            listOf(findViewById<TextView>(R.id.tv_ping),
                findViewById<TextView>(R.id.tv_ping_value)).forEach{
                AppUtils.setGone(it)
            }
        }

        if (record.flags[NetStateViewRecord.INDEX_FLAG_LOSS]) {
            listOf(findViewById<TextView>(R.id.tv_loss),
                findViewById<TextView>(R.id.tv_loss_value)).forEach{
                AppUtils.show(it)
            }
        } else {
            listOf(findViewById<TextView>(R.id.tv_loss),
                findViewById<TextView>(R.id.tv_loss_value)).forEach{
                AppUtils.setGone(it)
            }
        }

        if (record.flags[NetStateViewRecord.INDEX_FLAG_BANDWIDTH]) {
            listOf(findViewById<TextView>(R.id.tv_band),
                findViewById<TextView>(R.id.tv_band_value)).forEach{
                AppUtils.show(it)
            }
        } else {
            listOf(findViewById<TextView>(R.id.tv_band),
                findViewById<TextView>(R.id.tv_band_value)).forEach{
                AppUtils.setGone(it)
            }
        }

        if (record.flags[NetStateViewRecord.INDEX_FLAG_FPS]) {
            listOf(findViewById<TextView>(R.id.tv_fps),
                findViewById<TextView>(R.id.tv_fps_value)).forEach{
                AppUtils.show(it)
            }
        } else {
            listOf(findViewById<TextView>(R.id.tv_fps),
                findViewById<TextView>(R.id.tv_fps_value)).forEach{
                AppUtils.setGone(it)
            }
        }

        // Top and bottom give a horizontal strip; left, right and any unknown side give a vertical
        // one.
        val newOrientation = when (record.side) {
            NetStateViewRecord.SIDE_TOP,
            NetStateViewRecord.SIDE_BOTTOM -> ORIENTATION_HORIZONTAL
            else -> VERTICAL
        }

        // forceApply true keeps the static background even while dragging is enabled.
        applyOrientationStyle(orientation, newOrientation, true)
        setOrientation(newOrientation)

        val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
        container.orientation = newOrientation

        updateIconGravity()

        // The delayed block reads width and height after the orientation change has had 100 ms to
        // be laid out.
        postDelayed({
            Logger.debug("screenWidth : $screenWidth , screenHeight : $screenHeight \n" +
                    "width : $width , height : $height")
            // The frame is centred at percent along the chosen edge. Example: SIDE_TOP, percent
            // 0.5, screen width 2400 and view width 600 give Rect(900, 0, 1500, height).
            val area = when (record.side) {
                NetStateViewRecord.SIDE_TOP -> {
                    Rect(
                        (screenWidth*record.percent).toInt()-width/2, 0,
                        (screenWidth*record.percent).toInt()+width/2, height
                    )
                }
                NetStateViewRecord.SIDE_BOTTOM -> {
                    Rect(
                        (screenWidth*record.percent).toInt()-width/2, screenHeight-height,
                        (screenWidth*record.percent).toInt()+width/2, screenHeight
                    )
                }
                NetStateViewRecord.SIDE_LEFT -> {
                    Rect(
                        0, (screenHeight*record.percent).toInt()-height/2,
                        width,(screenHeight*record.percent).toInt()+height/2
                    )
                }
                NetStateViewRecord.SIDE_RIGHT -> {
                    Rect(
                        screenWidth-width, (screenHeight*record.percent).toInt()-height/2,
                        screenWidth, (screenHeight*record.percent).toInt()+height/2
                    )
                }
                else -> null
            }

            val snapOrientation = when(record.side) {
                NetStateViewRecord.SIDE_TOP -> ORIENTATION_HORIZONTAL
                NetStateViewRecord.SIDE_BOTTOM -> ORIENTATION_HORIZONTAL
                NetStateViewRecord.SIDE_LEFT -> VERTICAL
                NetStateViewRecord.SIDE_RIGHT -> VERTICAL
                else -> ORIENTATION_HORIZONTAL
            }

            // An unknown side yields no frame, so the view keeps its position even though its
            // orientation may have changed.
            if (area != null) {
                // The frame may stick out past the screen; computeSnapPoint pulls it back inside
                // and moves it off the notch.
                val point = computeSnapPoint(snapOrientation, area, liuhai)
                moveLeftTopTo(point.x, point.y)
            }

            Logger.debug("apply record mid-point : (" +
                    "${(left+right)/2}, ${(top+bottom)/2})")
            if (useAnim) {
                AppUtils.show(this)
            }
        }, 100L)
    }

    /**
     * Edge strips in screen coordinates, filled by updateDragBounds on each touch-down and read by
     * onDragging.
     */
    private val topRect = Rect()
    private val bottomRect = Rect()
    private val leftRect = Rect()
    private val rightRect = Rect()

    /**
     * Set by enableDrag. It gates the touch listener and the background changes in
     * applyOrientationStyle.
     */
    private var dragEnabled = false

    private var snapDistance = 0

    private var pendingOrientation = 0

    private var inited = false

    /**
     * Loads the drag or the static drawable. If that comes back null, it falls back to a
     * GradientDrawable with a 1 px stroke in text_brand_2 at alpha (255 * 0.3).toInt() = 76.
     */
    private fun createBackground(highlight: Boolean): Drawable {
        var drawable = ContextCompat.getDrawable(
            context,
            if (highlight)
                R.drawable.bg_status_drag
            else
                R.drawable.bg_status_static
        )
        if (drawable == null) {
            // 资源缺失时使用描边背景
            drawable = GradientDrawable().apply {
                setStroke(1, ContextCompat.getColor(context, R.color.text_brand_2).let {
                    Color.argb((255 * 0.3).toInt(), Color.red(it), Color.green(it), Color.blue(it)) })
            }
        }
        return drawable
    }

    /**
     * Returns the top-left where the view comes to rest: vertical views on the left or right edge,
     * horizontal views on the top or bottom edge. The coordinate along the edge is clamped onto
     * the screen, then moved off the notch if they overlap. Sizes come from measuredWidth and
     * measuredHeight, not from current.
     */
    private fun computeSnapPoint(orientation: Int, current: Rect, liuhai: Rect?): Point {
        if (orientation == VERTICAL) {
            // 保持view在屏幕内，y轴坐标超过屏幕底部时上移到屏幕内
            var endTop = if (current.top < 0) {
                0
            } else if (current.bottom > screenHeight) {
                screenHeight - measuredHeight
            } else {
                current.top
            }

            // left or right
            val nearLeft = current.left + current.right < screenWidth

            // whether the liuhai is on the left half of the screen
            val liuhaiAtLeft = liuhai?.let {
                // nearLeft means the centre is left of the middle, because left + right <
                // screenWidth. The notch counts as left when its left edge lies in the left half.
                liuhai.left <= screenWidth / 2
            } ?: false

            // whether the view has to keep clear of the liuhai horizontally
            val avoidNotch = if (liuhai != null &&
                measuredHeight+endTop >= liuhai.top && endTop <= liuhai.bottom // view overlaps the liuhai vertically
                && (!nearLeft || liuhaiAtLeft) && (nearLeft || !liuhaiAtLeft)) {

                // top  |  bottom
                val top = liuhai.top
                // Reached only when the vertical spans overlap and view and notch share a half;
                // the two side tests together mean nearLeft == liuhaiAtLeft. top and bottom are
                // the free gaps above and below the notch.
                val bottom = screenHeight-liuhai.bottom
                // try snap above or below the liuhai
                if (measuredHeight <= max(top, bottom)) {
                    // When both gaps fit, the nearer spot wins and ties go above. Example: notch
                    // 300..500, height 200, current top 350: above at 100 is 250 away, below at
                    // 500 is 150 away, so snapTop is true and endTop becomes 500.
                    endTop = if (measuredHeight < min(top, bottom)) {
                        // whether use top or bottom snap
                        val snapTop = abs(liuhai.top-measuredHeight-current.top) > abs(liuhai.bottom-current.top)
                        if (snapTop) liuhai.bottom else liuhai.top-measuredHeight
                    } else {
                        // Only one gap fits here: bit 0 means room above and bit 1 room below. If
                        // the height equals the larger gap exactly, neither bit is set and endTop
                        // stays.
                        val layoutTopOverflow = measuredHeight < top
                        val layoutInside = measuredHeight < bottom
                        var property = 0
                        if (layoutTopOverflow) property += 0b01
                        if (layoutInside) property += 0b10
                        when (property) {
                            0b01 -> liuhai.top - measuredHeight
                            0b10 -> liuhai.bottom
                            0b11 -> liuhai.bottom
                            else -> endTop // current
                        }
                    }
                    // The view was moved along the edge, so no sideways shift is needed.
                    false
                } else {
                    // Neither gap is tall enough, so the view keeps endTop and is shifted sideways
                    // by the notch width instead.
                    true
                }
            } else {
                false
            }

            // On the left edge, x is 0, or the notch width when avoiding. On the right it is
            // screenWidth - measuredWidth, less the notch width when avoiding. Example: width 300
            // on 2400 with a 100-wide notch gives 2000.
            val finalLeft = if (nearLeft) {
                if (avoidNotch) {liuhai?.width() ?: 0} else 0
            } else if (avoidNotch) {
                screenWidth - measuredWidth - (liuhai?.width() ?: 0)
            } else {
                screenWidth - measuredWidth
            }

            return Point(finalLeft, endTop)
        } else {
            // 保持view在屏幕内，x轴坐标超出屏幕时移回屏幕内
            var endLeft = if (current.left < 0) {
                // Same clamp along x: a left edge off the screen becomes 0, and a right edge past
                // it becomes screenWidth - measuredWidth.
                0
            } else if (current.right > screenWidth) {
                screenWidth - measuredWidth
            } else {
                current.left
            }

            // top or bottom
            val nearTop = current.top + current.bottom < screenHeight

            // whether the view has to keep clear of the liuhai vertically
            val avoidNotch = if (liuhai != null &&
                measuredWidth+endLeft >= liuhai.left && endLeft <= liuhai.right) { // view overlaps the liuhai horizontally

                // left  |  right
                val left = liuhai.left
                // Unlike the vertical branch, only horizontal overlap is tested here, not which
                // edge the notch is near. left and right are the free widths beside the notch.
                val right = screenWidth-liuhai.right
                // try snap
                if (measuredWidth <= max(left, right)) {
                    // When both gaps fit, the nearer spot wins and ties go right. Example: notch
                    // 1100..1300 on 2400, width 600, current left 1000: the left spot 500 is 500
                    // away, the right spot 1300 is 300 away, so endLeft becomes 1300.
                    endLeft = if (measuredWidth < min(left, right)) {
                        // whether use left or right snap
                        val snap2Left = abs(liuhai.left-measuredWidth-current.left) < abs(liuhai.right-current.left)
                        if (snap2Left) liuhai.left-measuredWidth else liuhai.right
                    } else if (measuredWidth >= left) {
                        // A width that reaches the left gap fits only on the right of the notch.
                        liuhai.right
                    } else {
                        liuhai.left - measuredWidth
                    }
                    false
                } else {
                    // Too wide for either gap, so the view keeps endLeft and is moved off the edge
                    // by the notch height.
                    true
                }
            } else {
                false
            }

            // On the top edge, y is 0, or the notch height when avoiding. On the bottom it is
            // screenHeight - measuredHeight, less the notch height when avoiding.
            val finalTop = if (nearTop) {
                if (avoidNotch) {liuhai?.height() ?: 0} else 0
            } else if (avoidNotch) {
                screenHeight - measuredHeight - (liuhai?.height() ?: 0)
            } else {
                screenHeight - measuredHeight
            }

            return Point(endLeft, finalTop)
        }
    }

    /**
     * Turns the strip into an editable preview. It stores the listener, fills in sample readings
     * (20ms, 1.00MB/s, 60 fps, 0.1%), shows the drag icon and attaches the touch listener to it,
     * and sets alpha to 1.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun enableDrag(listener: PositionListener) {
        this.listener = listener
        updateNetStatsViews(20L, 0, 1f, 60, false, 0.1, 0)

        val container = findViewById<LinearLayout>(R.id.llNetStateContainer)
        container.background = createBackground(false)
        dragEnabled = true
        AppUtils.show(findViewById<ImageView>(R.id.iconDragNetState))
        rootView.findViewById<ImageView>(R.id.iconDragNetState).setOnTouchListener(dragTouchListener)

        rootView.alpha = 1f
    }

    /**
     * Last raw touch position. Each move measures its delta from here and then overwrites it.
     */
    private var touchX = 0
    private var touchY = 0

    @SuppressLint("ClickableViewAccessibility")
    private val dragTouchListener = object: View.OnTouchListener {
        // Only the drag icon gets this listener. Raw coordinates are screen-based, so they stay
        // consistent while the view moves under the finger.
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (!dragEnabled) {
                return false
            }

            if (event?.action == MotionEvent.ACTION_DOWN) {
                // 按下屏幕，记录初始位置
                touchX = event.rawX.toInt()
                touchY = event.rawY.toInt()

                // 更新拖拽边界
                updateDragBounds()
                // Returning true on ACTION_DOWN is what makes the icon receive the move and up
                // events that follow.
                return true
            } else if (event?.action == MotionEvent.ACTION_MOVE) { // 已经进入拖拽
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()

                // Deltas are per event, not from the start of the drag: moving from (500, 300) to
                // (512, 295) gives dx 12 and dy -5.
                val dx = x - touchX
                val dy = y - touchY

                touchX = x
                touchY = y

                // Margins move first; then onDragging may switch the orientation at the finger's
                // position.
                updateMargins(dx, dy)
                onDragging(x, y, dx, dy)
                return true
            } else if (event?.action == MotionEvent.ACTION_UP ||
                event?.action == MotionEvent.ACTION_CANCEL) {
                // Cancel is handled like a release, so an interrupted drag still snaps and
                // notifies the listener.
                touchX = 0
                touchY = 0
                onDragEnd()
                return true
            }

            return false
        }
    }

    /**
     * Read fresh on each access, from the hosting activity when ActivityUtils finds one and
     * otherwise from the context.
     */
    private val screenWidth: Int
        get() {
            val activity = ActivityUtils.getActivity(this)
            return activity?.let {
                ScreenUtils2.getScreenWidth(activity)
            } ?: ScreenUtils2.getScreenWidth(context)
        }

    private val screenHeight: Int
        get() {
            val activity = ActivityUtils.getActivity(this)
            return activity?.let {
                ScreenUtils2.getScreenHeight(activity)
            } ?: ScreenUtils2.getScreenHeight(context)
        }

    private fun onNotchRectChanged() {
    }

    @Keep
    data class NetStateViewRecord(
        // 方向
        @SerializedName("side", alternate = ["a"])
        var side: Int,
        // 百分比，50%居中
        @SerializedName("percent", alternate = ["b"])
        var percent: Float,
        // 5项状态是否呈现
        @SerializedName("flags", alternate = ["c"])
        val flags: MutableList<Boolean>
    ) {
        companion object {
            /**
             * Top edge, centred, with all five readings shown.
             */
            fun createDefault(): NetStateViewRecord {
                return NetStateViewRecord(
                    SIDE_TOP, 0.5f,
                    mutableListOf(true, true, true, true, true)
                )
            }

            /**
             * Side codes written by notifyPositionChanged and read by applyRecord.
             */
            const val SIDE_TOP = 0

            const val SIDE_BOTTOM = 1

            const val SIDE_LEFT = 2

            const val SIDE_RIGHT = 3

            /**
             * Positions in flags for the network icon, latency, loss, bandwidth and fps.
             */
            const val INDEX_FLAG_NETWORK_TYPE = 0

            const val INDEX_FLAG_LATENCY = 1

            const val INDEX_FLAG_LOSS = 2

            const val INDEX_FLAG_BANDWIDTH = 3

            const val INDEX_FLAG_FPS = 4
        }

        /**
         * Restores createDefault's values in place: side 0 is SIDE_TOP, and flags stays the same
         * list object, so any holder of it sees the new contents.
         */
        fun reset() {
            side = 0
            percent = 0.5f
            flags.apply {
                clear()
                addAll(mutableListOf(true, true, true, true, true))
            }
        }

    }
}
