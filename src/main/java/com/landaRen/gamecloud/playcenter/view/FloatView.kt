/*
 * Runs a draggable floating ball over a game activity, with a slide-out settings panel and queued
 * tooltip bubbles beside the ball. FloatView routes touches: a gesture that starts on the ball
 * drags it, and any other gesture goes on to the activity underneath. On release, the ball snaps
 * to the nearest edge and saves its position as a fraction of the activity size. A delayed
 * hideRunnable then half-hides it at reduced alpha. The ball's geometry, the panel width and the
 * tip placement all read the shared liuHaiRect, which onLiuHaiRectChange and onResume refresh.
 * Opening the panel hides the ball; collapsing it shows the ball again and schedules the
 * half-hide.
 */
package com.landaren.gamecloud.playcenter.view

import app.util4.putFloat
import app.util4.putInt
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.error.ApiExceptionHandler
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroyByContext
import app.track2.TrackUtils
import app.util.dp2px
import app.util.setGone
import app.util.show
import app.util4.AppUtils
import app.util4.FontUtil
import app.util4.SettingsStore
import app.util4.getOnScreenLocation
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.view.ToggleView
import com.landaren.zennorio.interfaces.pay.WalletLayout
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGameSettingStart
import com.landaren.zennorio.track.TrackGameSettingState
import com.landaren.zennorio.track.TrackNetState
import com.landaren.gamecloud.playcenter.R
import com.landaren.gamecloud.playcenter.entity.BitrateConfig
import com.landaren.gamecloud.playcenter.entity.NetStats
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.zennorio.scaffold.customize.CustomizeHolder
import app.dialog2.MessageRemarkDialog
import fps.MlFilterAdapter
import widget.GridSpaceItemDecoration
import network.RetrofitClient
import pritario.PritaRioManager
import app.dialog.SdkHolderLocator
import playcenter.BitrateApi
import utils.applySchedulers
import zennorio.launch.ZennoRioConfig
import notch.LiuhaiUtils

/**
 * Child order matters: the panel is added first, then the ball, then the tip, so later children
 * draw on top. liuHaiRect is the notch rectangle in this view's coordinates, or null when there is
 * none. Every edge, snap and tip computation reads it.
 */
@Deprecated("Use FloatViewAbove13")
class FloatView(
    private val viewModel: MainViewModel,
    srcId: Int,
    private var liuHaiRect: Rect?
) : FloatViewManager.BaseFloatView(viewModel.activity), LifecycleObserver {

    /**
     * Fallback for the stored horizontal fraction, so a ball with no saved position starts at the
     * left edge (fraction 0 times the activity width).
     */
    private var defaultLastX = 0.0f

    /**
     * Holds the most recent half-hide animation so that a touch on the ball or a notch change can
     * cancel it before the ball is moved.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Only the latest delayed tip is kept here, so dismissTip can remove its pending post from the
     * handler.
     */
    private var pendingTip: TipRunnable? = null

    /**
     * Set on an ACTION_DOWN that this view keeps and cleared on UP or CANCEL. While it is false,
     * MOVE, UP and other actions are passed to the activity rather than to children.
     */
    private var isDragging: Boolean = false

    /**
     * Cached composite of the mask texture over a translucent fill, built once by getMaskDrawable
     * and reused on every panel open.
     */
    private var maskBitmap: Bitmap? = null

    /**
     * Guards collapseClickView so a second collapse request during the 500 ms slide is ignored; it
     * is reset when the slide ends or is cancelled.
     */
    private var isAnimating = false

    /**
     * Refreshed in onResume; intersectsLiuHai only reports overlap with the notch while this is
     * true.
     */
    private var isLandscape: Boolean = !ScreenUtils.isPortrait(viewModel.activity)

    private val activity: AppCompatActivity = viewModel.activity

    // 计算，未选中状态
    private val paddingTop = 0.dp2px()
    private val paddingLeft = 0.dp2px()
    private val paddingRight = 0.dp2px()
    private val paddingBottom = 0.dp2px()

    private val initialYRatio = 0.33f
    private var initialPlacement = true

    init {
        viewModel.activity.lifecycle.addObserver(this)
    }

    /**
     * A single stable instance, so every removeCallbacks(hideRunnable) cancels exactly the
     * half-hide that was scheduled by postDelayed.
     */
    private val hideRunnable = Runnable {
        animateSnapToEdge(floatBall)
    }

    /**
     * Stable instance for the tip chain: showTip and showNextTip post it and dismissTip removes
     * it.
     */
    private val nextTipRunnable = Runnable {
        showNextTip()
    }

    /**
     * Session id for one panel opening, written in expandClickView and passed to the panel so its
     * tracking events share the id.
     */
    private var settingStartNo: String = ""

    private var clickView: FloatClickView? = null
    private var floatBall: FloatBall? = null

    // 处理TextView的背景与内容
    private val tipView: TextView

    init {
        clickView = FloatClickView(viewModel, liuHaiRect)

        // Added before the ball, so the ball and the tip draw above the panel layer.
        addView(clickView)

        // The ball reports raw touch phases. A tap opens the panel without scrolling, a move
        // dismisses any tip, and a release snaps the ball to the nearest edge from its current
        // top-left position.
        floatBall = FloatBall(activity, srcId, clickListener = {
            // 显示点击面板
            openPanel(false)
        }, moveListener = { state, x, y ->
            LogUtils.d("moveListener : type = $state, x = $x, y = $y")
            when {
                state == MOVE_TYPE_MOVE -> {
                    dismissTip()
                }
                state == MOVE_TYPE_UP -> {
                    // x and y here are the ball's new top-left position in window coordinates, as
                    // computed in FloatBall.onTouchEvent.
                    snapToEdgeType(activity, floatBall, x, y)
                }
            }
        })

        addView(floatBall)

        // The tip starts hidden. Its padding is reset in showTipView so that the side facing the
        // ball gains 4 dp for the arrow, and maxWidth matches the 350 dp AT_MOST measure used
        // there.
        tipView = TextView(context).apply {
            setPadding(15.dp2px(), 10.dp2px(), 15.dp2px(), 10.dp2px())
            setTextColor(ContextCompat.getColor(context, R.color.white_alpha_80))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            maxLines = 2
            visibility = GONE
            // 设置最大宽度，限制文本换行宽度
            maxWidth = 350.dp2px()
        }
        // Added last so the tip bubble draws above both the ball and the panel.
        addView(tipView)
        FontUtil.applyCustomFont(tipView)

        // Posted so the first half-hide is scheduled only after the view is attached and laid out,
        // since the snap math needs the ball's measured width.
        post {
            mainHandler.postDelayed(hideRunnable, DISMISS_DELAY_MS)
        }
    }

    /**
     * FIFO queue of (text, duration ms) tips that arrive while a tip is already showing;
     * showNextTip drains it in order.
     */
    private val pendingTips = mutableListOf<Pair<String, Long>>()

    /**
     * One Paint reused for both the fill pass and the stroke pass of every tip background;
     * createTipBackground resets color and style before each pass.
     */
    private val tipBackgroundPaint: Paint by lazy {
        Paint()
    }

    /**
     * Side of the screen the ball sits against. The tip is placed on the opposite side: TOP puts
     * the bubble below the ball with its arrow pointing up.
     */
    enum class IconType {
        TOP, LEFT, RIGHT, BOTTOM
    }

    /**
     * X means the ball docks to a left or right edge, Y to the top or bottom edge.
     */
    enum class EndType {
        X, Y
    }

    private val mainHandler: Handler
        get() = AppUtils.getMainHandler()

    /**
     * Screen position of this container. Subtracting it turns raw screen coordinates into the
     * coordinate space of the ball and the tip, which are children of this view.
     */
    private val getWindowLeft: Int
        get() {
            val location = IntArray(2)
            getLocationOnScreen(location)
            return location[0]
        }

    private val getWindowTop: Int
        get() {
            val location = IntArray(2)
            getLocationOnScreen(location)
            return location[1]
        }

    /**
     * The active icon is used while the ball is fully shown. The inactive icon, with doubled
     * padding, is used once it is half-hidden.
     */
    private fun setIconSrc(isActive: Boolean) {
        if (isActive) {
            floatBall?.setImageResource(R.drawable.icon_floatball_activated)
            floatBall?.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft)
        } else {
            floatBall?.setImageResource(R.drawable.icon_floatball_inactive)
            floatBall?.setPadding(
                paddingLeft * 2,
                paddingTop * 2,
                paddingRight * 2,
                paddingBottom * 2
            )
        }
    }

    // 触控位置相对于本窗口的坐标
    fun MotionEvent.transRawX(): Float {
        // Together with transRawY, this gives touch positions in the same space as the children's
        // x and y, whatever view first received the event.
        return rawX - getWindowLeft
    }

    fun MotionEvent.transRawY(): Float {
        return rawY - getWindowTop
    }

    /**
     * The ball ImageView. It moves itself during a drag and leaves snapping and click handling to
     * the two callbacks.
     */
    inner class FloatBall(
        context: Context,
        srcId: Int,
        private val clickListener: () -> Unit,
        private val moveListener: (type: Int, x: Int, y: Int) -> Unit
    ) :
        AppCompatImageView(context) {
        /**
         * Finger position at ACTION_DOWN in window coordinates, used only for the 5 dp click
         * tolerance.
         */
        private var rawDownX = 0
        private var rawDownY = 0

        /**
         * Finger offset inside the ball at ACTION_DOWN. Subtracting it keeps the same point of the
         * ball under the finger while dragging.
         */
        private var downX = 0
        private var downY = 0
        private var isClick = false

        /**
         * Sets the absolute position (x and y include translation), so the drag places the ball
         * directly and does not add to an earlier offset.
         */
        fun moveTo(x: Int, y: Int) {
            setX(x.toFloat())
            setY(y.toFloat())
            invalidate()
        }

        /**
         * Handles DOWN, MOVE and UP in sequence. It always returns the superclass result, while
         * the click is reported through clickListener and not through the view's own click
         * handling.
         */
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                rawDownX = event.transRawX().toInt()
                rawDownY = event.transRawY().toInt()
                downX = event.x.toInt()
                downY = event.y.toInt()
                moveListener(MOVE_TYPE_DOWN, downX, downY)
                isClick = true
            }

            if (event?.action == MotionEvent.ACTION_MOVE) {
                // Example: finger at window x 300, touched 20 px inside the ball, gives a new ball
                // x of 280.
                val x = event.transRawX().toInt() - downX
                val y = event.transRawY().toInt() - downY
                moveListener(MOVE_TYPE_MOVE, x, y)
                moveTo(x, y)
                // Tolerance box of ±5 dp around the down point. Movement inside it still counts as
                // a tap.
                val offset = ScreenUtils.dp2px(getContext(), 5f)
                if (event.transRawX().toInt() > rawDownX - offset &&
                    event.transRawX().toInt() < rawDownX + offset &&
                    event.transRawY().toInt() > rawDownY - offset &&
                    event.transRawY().toInt() < rawDownY + offset
                ) {
                    // 移动这么点也算点击
                } else {
                    // Once the finger leaves the box, the gesture is no longer a click, even if it
                    // returns; only the next ACTION_DOWN sets isClick again.
                    isClick = false
                }
            }

            if (event?.action == MotionEvent.ACTION_UP) {
                // Reports the final top-left position so FloatView can snap it. The click callback
                // follows, so a tap both snaps and opens the panel.
                moveListener(MOVE_TYPE_UP, event.transRawX().toInt() - downX, event.transRawY().toInt() - downY)
                if (isClick) {
                    clickListener()
                }
                // Resets the offsets so a stray MOVE without a new DOWN computes from zero.
                downX = 0
                downY = 0
                rawDownX = 0
                rawDownY = 0
            }
            return super.onTouchEvent(event)
        }

        init {
            setImageResource(srcId)
            val layoutParams = RelativeLayout.LayoutParams(
                ScreenUtils.dp2px(context, 64f),
                ScreenUtils.dp2px(context, 64f)
            )
            scaleType = ImageView.ScaleType.FIT_XY

            setPadding(
                this@FloatView.paddingLeft,
                this@FloatView.paddingTop,
                this@FloatView.paddingRight,
                this@FloatView.paddingBottom
            )
            setLayoutParams(layoutParams)
            // 浮窗位置，记录上次位置
            val lastX = SPUtils.getSharedPreferences().getFloat(KEY_LAST_X, defaultLastX)
            // Restores the saved horizontal fraction. Example: fraction 0.9 on a 1080 px wide
            // activity gives x 972.
            setX(lastX * ScreenUtils.getActivityWidth(activity))
            // NaN marks "never saved", since a saved fraction of 0 is a real position at the top
            // edge.
            val lastY = SPUtils.getSharedPreferences().getFloat(KEY_LAST_Y, Float.NaN)
            // Default height: one third of the activity minus 42 dp. Example: 2340 px tall at
            // density 3 gives 780 − 126 = 654.
            val initY: Float =
                if (!lastY.isNaN()) ScreenUtils.getActivityHeight(activity) * lastY
                else ScreenUtils.getActivityHeight(activity) / 3.0f - 42.dp2px()
            setY(initY)
            isFocusable = true
            isClickable = true
            // isClick starts true so a first UP with no DOWN still counts as a click.
            isClick = true
        }

    }

    /**
     * The slide-out settings panel, half the activity width. Its constructor wires every row: live
     * latency and net stats tracking, the net-state toggle and mode buttons, the bitrate grid,
     * quality mode, feedback, exit and the wallet block. All observers are bound to the activity
     * lifecycle.
     */
    class FloatClickView(
        val viewModel: MainViewModel,
        liuHaiRect: Rect?
    ) :
        RelativeLayout(viewModel.activity) {
        /**
         * Start of the current one-minute reporting window; 0 means no sample has arrived since
         * the last report.
         */
        private var lastStateTime: Long = 0
        /**
         * Accumulator that every net-stats sample updates; it is reported and replaced once per
         * minute.
         */
        private var netStateTrack: TrackNetState? = null

        /**
         * Bitrate options adapter; its trackSource follows settingStartNo so selections are tagged
         * with the current panel session.
         */
        val mAdapter: MlFilterAdapter = MlFilterAdapter(viewModel, ZennoRioConfig.getBitrateItems())

        /**
         * Assigned by expandClickView on each open. The setter forwards the value to the adapter
         * before storing it.
         */
        var settingStartNo: String = ""
            set(value) {
                mAdapter.trackSource = value
                field = value
            }

        lateinit var view: View

        init {
            // Inflated with no parent, so the layout root's own layout params are ignored;
            // explicit params are set further down.
            view = LayoutInflater.from(context).inflate(R.layout.float_click_layout, null, false)
            // Optional themed background. The four radius entries become top-left, top-right,
            // bottom-right and bottom-left corners, each used for both x and y radius as
            // GradientDrawable expects. Color.parseColor throws on a malformed colour string.
            val floatViewConfig =
                CustomizeHolder.getConfig()?.floatView?.let { floatView ->
                    floatView.background?.let {
                        GradientDrawable().apply {
                            setColor(Color.parseColor(it.solid))
                            val radius = it.radius
                            cornerRadii = floatArrayOf(
                                radius[0].dp2px().toFloat(), radius[0].dp2px().toFloat(),
                                radius[1].dp2px().toFloat(), radius[1].dp2px().toFloat(),
                                radius[2].dp2px().toFloat(), radius[2].dp2px().toFloat(),
                                radius[3].dp2px().toFloat(), radius[3].dp2px().toFloat()
                            )
                        }
                    }
                }
            if (floatViewConfig != null) {
                view.background = floatViewConfig
            }
            // 字体替换
            FontUtil.applyCustomFont(view)
            // Shows the configured server address in the node/region row.
            view.findViewById<TextView>(R.id.tv_node_region).text = ZennoRioConfig.getServerIp()
            // Bound to the activity lifecycle, like the netStateMode and walletInfo observers below.
            viewModel.netStateHolder?.netStateData?.observe(viewModel.activity,
                Observer<NetStats> { stats ->
                    if (lastStateTime == 0L) {
                        // The first sample opens the window; later samples leave the start time
                        // alone until a report resets it.
                        lastStateTime = System.currentTimeMillis()
                    }
                    if (netStateTrack == null) {
                        netStateTrack = TrackNetState()
                    }
                    // Every sample feeds the same track until the minute is up.
                    netStateTrack?.update(
                        speed = 0f,
                        ping = stats.delay,
                        client_fps = stats.clientFps,
                        decoding_fps = stats.decodingFps,
                        server_fps = stats.serverFps,
                        render_fps = stats.frameRate,
                        new_loss = stats.lossRate.toString(),
                        new_videoCodec = ZennoRioConfig.getCodecType(),
                        imageQuality = WalletDataCenter.level,
                        picQualityType = WalletDataCenter.startIndex,
                        game_stayactive = WalletDataCenter.gameStayActive,
                        lagRate = 0,
                        videoLagCount = 0,
                        videoLagTime = 0L,
                        audioLagCount = 0,
                        audioLagTime = 0L,
                        bitrate = stats.bitrate,
                        new_gs_ip = "-",
                        new_gs_port = "-",
                        new_machine_room = ZennoRioConfig.getServerIp(),
                        netLevel = 0
                    )

                    // 每分钟上报一次网络状态
                    if (System.currentTimeMillis() - lastStateTime >= 1000 * 60) {
                        // Report condition: 60 000 ms since the window opened. Example: samples
                        // every second send a report on about the 61st sample.
                        lastStateTime = System.currentTimeMillis()
                        // Any minimum still at Int.MAX_VALUE or Long.MAX_VALUE, or maximum still
                        // at Long.MIN_VALUE, is replaced with the current sample so those
                        // sentinels are not sent in the report.
                        netStateTrack?.let { track ->
                            if (track.client_min_fps == Int.MAX_VALUE) {
                                track.client_min_fps = stats.clientFps
                            }
                            if (track.decoding_min_fps == Int.MAX_VALUE) {
                                track.decoding_min_fps = stats.decodingFps
                            }
                            if (track.server_min_fps == Int.MAX_VALUE) {
                                track.server_min_fps = stats.serverFps
                            }
                            if (track.bitrate_min == Long.MAX_VALUE) {
                                track.bitrate_min = stats.bitrate
                            }
                            if (track.bitrate_max == Long.MIN_VALUE) {
                                track.bitrate_max = stats.bitrate
                            }
                            TrackUtils.track(ActionType.NET_STATE, track)
                        }
                        // Dropping the track makes the next sample start a new accumulator for the
                        // next minute.
                        netStateTrack = null
                    }

                    // A delay of 0 is shown as " - " rather than "0ms".
                    val delay = if (stats.delay == 0L) " - " else stats.delay
                    view.findViewById<TextView>(R.id.tv_delay).text =
                        "${LocaleManager.getText("play_center_notice_delay")}${delay}ms"
                }
            )

            // Shows the signed-in user's id through a localized format string.
            view.findViewById<TextView>(R.id.tvPassId).text =
                LocaleManager.format("zennorio_passport_id", LoginManager2.getUserId())

            // Switching off first copies the last selected mode into the "mode when off" key. It
            // must do this before posting 0, because the mode observer then stores 0 as the last
            // selected mode. Switching on restores the copied mode, default 1.
            view.findViewById<ToggleView>(R.id.sw_net_state).setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    // 记录开启的档位
                    val lastSelectNetMode = SettingsStore.getInt(
                        context,
                        "mihoyo_app_last_select_net_mode",
                        1
                    )
                    SettingsStore.putInt(
                        context,
                        "mihoyo_app_last_mode_when_off",
                        lastSelectNetMode
                    )

                    // 关闭所有档位
                    viewModel.netStateTypeData.postValue(0)
                } else {
                    // 显示关闭时的档位
                    val lastModeWhenOff = SettingsStore.getInt(
                        context,
                        "mihoyo_app_last_mode_when_off",
                        1
                    )
                    viewModel.netStateTypeData.postValue(lastModeWhenOff)
                }
            }

            // Mode 1 is the simple net-state overlay, mode 2 the detailed one; both go through
            // netStateTypeData so the observer below handles selection, tracking and persistence.
            view.findViewById<ConstraintLayout>(R.id.llNetStateSimpleMode).setOnClickListener {
                viewModel.netStateTypeData.postValue(1)
            }

            view.findViewById<ConstraintLayout>(R.id.llNetStateDetailMode).setOnClickListener {
                viewModel.netStateTypeData.postValue(2)
            }

            // Single place that reacts to mode changes. It updates the selector UI, sends a
            // tracking event only when the mode differs from WalletDataCenter.stepSize, and always
            // persists the mode, including 0.
            viewModel.netStateTypeData.observe(viewModel.activity, Observer<Int> { netMode ->
                val llNetStateSimpleMode =
                    view.findViewById<ConstraintLayout>(R.id.llNetStateSimpleMode)
                val llNetStateDetailMode =
                    view.findViewById<ConstraintLayout>(R.id.llNetStateDetailMode)
                when (netMode) {
                    // Mode 0 hides both option rows, so only the toggle remains.
                    0 -> {
                        //处于关闭状态
                        llNetStateSimpleMode.setGone()
                        llNetStateDetailMode.setGone()
                    }
                    // Selection is set on each row and on its direct children so selector
                    // drawables inside the row follow the choice.
                    1 -> {
                        //开启极简模式
                        llNetStateSimpleMode.show()
                        llNetStateDetailMode.show()

                        llNetStateSimpleMode.isSelected = true
                        llNetStateSimpleMode.children.forEach { it.isSelected = true }

                        llNetStateDetailMode.isSelected = false
                        llNetStateDetailMode.children.forEach { it.isSelected = false }
                    }
                    2 -> {
                        //开启详细模式
                        llNetStateSimpleMode.show()
                        llNetStateDetailMode.show()

                        llNetStateSimpleMode.isSelected = false
                        llNetStateSimpleMode.children.forEach { it.isSelected = false }

                        llNetStateDetailMode.isSelected = true
                        llNetStateDetailMode.children.forEach { it.isSelected = true }
                    }
                }
                // Comparing with stepSize keeps repeated posts of the same mode, such as the
                // start-up post below, from producing extra tracking events.
                if (WalletDataCenter.stepSize != netMode) {
                    WalletDataCenter.stepSize = netMode
                    TrackUtils.track(
                        ActionType.GAME_BALL_SETTING,
                        TrackGameSettingState(settingno = settingStartNo)
                    )
                }

                //储存
                SettingsStore.putInt(
                    context,
                    "mihoyo_app_last_select_net_mode",
                    netMode
                )
            })

            // Start-up restore; the default 1 selects simple mode when nothing was stored.
            val lastSelectNetMode = SettingsStore.getInt(
                context, "mihoyo_app_last_select_net_mode",
                1
            )
            // Set before the post so the observer sees an unchanged mode and does not track the
            // initial restore.
            WalletDataCenter.stepSize = lastSelectNetMode
            // A stored 0 means the overlay was switched off, so the toggle is shown unchecked to
            // match.
            if (lastSelectNetMode == 0) {
                view.findViewById<ToggleView>(R.id.sw_net_state).isChecked = false
            }
            viewModel.netStateTypeData.postValue(lastSelectNetMode)

            // Width is half the activity and height is -1 (MATCH_PARENT); setViewLiuHai may then
            // widen it and pad it for a notch.
            val layoutParams = LayoutParams(ScreenUtils.getActivityWidth(viewModel.activity) / 2, -1)
            view.layoutParams = layoutParams
            // 处理刘海
            setViewLiuHai(liuHaiRect)
            // The panel starts hidden; expandClickView makes it visible and slides it in.
            addView(view)
            visibility = GONE

            val rlMl = view.findViewById<RecyclerView>(R.id.rl_ml)
            // Three-column bitrate grid, with 12 dp and 9 dp item spacing from the decoration
            // below.
            val manager = GridLayoutManager(view.context, 3)
            rlMl.layoutManager = manager
            view.findViewById<RecyclerView>(R.id.rl_ml).adapter = mAdapter
            view.findViewById<RecyclerView>(R.id.rl_ml).addItemDecoration(
                GridSpaceItemDecoration(
                    3, 12.dp2px(), 9.dp2px(),
                    false
                )
            )
            // The bitrate section is shown only when the config has items; the observer below
            // keeps this in sync after later updates.
            val groupSelectMl = view.findViewById<Group>(R.id.groupSelectMl)
            if (ZennoRioConfig.getBitrateItems().isEmpty()) {
                groupSelectMl.setGone()
            } else {
                groupSelectMl.show()
            }
            // RecyclerView calls onChanged for notifyDataSetChanged, which expandClickView uses
            // after new bitrate config arrives, so the group visibility follows the new item
            // count.
            mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    if (mAdapter.itemCount == 0) {
                        view.findViewById<Group>(R.id.groupSelectMl).setGone()
                    } else {
                        view.findViewById<Group>(R.id.groupSelectMl).show()
                    }
                }
            })

            if (!CloudConfig.isFunctionShielded(viewModel.activity, "cg.key_function_video_mode") && "obrevo" != "obrevo") {
                findViewById<ConstraintLayout>(R.id.cl_quality_mode).show()
                // A stored -1 is treated as unset and replaced with 1 (quality priority), both in
                // storage and in memory.
                var lastSelectQualityMode = SettingsStore.getInt(context, "mihoyo_app_last_select_quality_mode")
                if (lastSelectQualityMode == -1) {
                    SettingsStore.putInt(
                        context, "mihoyo_app_last_select_quality_mode",
                        1
                    )
                    lastSelectQualityMode = 1
                }

                WalletDataCenter.startIndex = lastSelectQualityMode

                // The initial check happens before the listener is attached, so restoring the
                // saved choice neither tracks nor rewrites storage.
                findViewById<RadioGroup>(R.id.mSelectQualityModeGroup).apply {
                    when (lastSelectQualityMode) {
                        1 -> check(R.id.mBtnQualityPriority)
                        2 -> check(R.id.mBtnFluencyPriority)
                        else -> check(R.id.mBtnQualityPriority)
                    }
                    setOnCheckedChangeListener(QualityModeChangeListener(this@FloatClickView))
                }
                findViewById<ImageView>(R.id.btnQualityModeTip).setOnClickListener {
                    //弹框
                    val title = LocaleManager.getText("title_video_quality_mode_tips")
                    val content = LocaleManager.getText("content_video_quality_mode_tips")
                    // If either localized text is missing, a toast is shown instead of an empty
                    // dialog.
                    if (title.isNullOrBlank() || content.isNullOrBlank()) {
                        AppUtils.showToast(LocaleManager.getText("zennorio_language_get_string_error"))
                        return@setOnClickListener
                    }
                    // This cast requires the panel to be built with an AppCompatActivity context,
                    // which viewModel.activity provides.
                    val fragmentActivity = context as AppCompatActivity
                    val dialog = MessageRemarkDialog(
                        fragmentActivity
                    )
                    dialog.title = title.toString()
                    dialog.message = content
                    dialog.cancelVisible = false
                    dialog.setCancelable(false)
                    dialog.show()
                }
            } else {
                // Here the quality row is hidden and mode 1 is written both to storage and to
                // WalletDataCenter.
                SettingsStore.putInt(
                    context, "mihoyo_app_last_select_quality_mode",
                    1
                )
                WalletDataCenter.startIndex = 1
                findViewById<ConstraintLayout>(R.id.cl_quality_mode).setGone()
            }

            // A stored -1 means unset, so 60 fps becomes the default interval value.
            var lastSelectFps = SettingsStore.getInt(context, "mihoyo_app_last_select_fps")
            if (lastSelectFps == -1) lastSelectFps = 60
            WalletDataCenter.intervalSeconds = lastSelectFps

            // The feedback row appears only when its function is not shielded by cloud config;
            // tapping it opens the configured feedback URL.
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_feedback")) {
                view.findViewById<ConstraintLayout>(R.id.cl_problem).setGone()
            } else {
                view.findViewById<ConstraintLayout>(R.id.cl_problem).show()
                view.findViewById<ConstraintLayout>(R.id.cl_problem).setOnClickListener {
                    val url = CloudConfig.feedbackUrl
                    LogUtils.d("open url -> $url")
                    PritaRioManager.openUrl(
                        viewModel.activity, url
                    )
                }
            }

            // The text and the icon both post the same exit event; the view model's observer
            // decides what exit does.
            view.findViewById<TextView>(R.id.tv_exit).setOnClickListener {
                viewModel.exitEvent.postValue(true)
            }

            view.findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
                viewModel.exitEvent.postValue(true)
            }

            view.findViewById<ImageView>(R.id.ivCardStatus).setOnClickListener {
            }

            // Optional themed background for the four option rows. It uses the same corner-radius
            // layout as the panel background plus a stroke, and parseColor throws on malformed
            // colours.
            CustomizeHolder.getConfig()?.floatView?.item?.background?.let {
                val items = arrayOf<ConstraintLayout>(
                    view.findViewById<WalletLayout>(R.id.cl_rechange),
                    view.findViewById(R.id.clAdjustBitrate),
                    view.findViewById(R.id.cl_net_state),
                    view.findViewById(R.id.cl_problem)
                )
                for (item in items) {
                    item.background = GradientDrawable().apply {
                        setColor(Color.parseColor(it.solid))
                        val radius = it.radius
                        cornerRadii = floatArrayOf(
                            radius[0].dp2px().toFloat(), radius[0].dp2px().toFloat(),
                            radius[1].dp2px().toFloat(), radius[1].dp2px().toFloat(),
                            radius[2].dp2px().toFloat(), radius[2].dp2px().toFloat(),
                            radius[3].dp2px().toFloat(), radius[3].dp2px().toFloat()
                        )
                        setStroke(
                            it.strokeWidth.dp2px(),
                            Color.parseColor(it.strokeColor)
                        )
                    }
                }
            }
            view.findViewById<WalletLayout>(R.id.cl_rechange).setBuyCardCallback {
            }
            // Binds the current wallet with the elapsed session time in ms: now minus the
            // configured start timestamp.
            view.findViewById<WalletLayout>(R.id.cl_rechange).bindWalletInfo(
                viewModel.walletInfo,
                System.currentTimeMillis() - ZennoRioConfig.getStartTimestamp(),
                viewModel.dispatchCostMethod
            )

            // Each new wallet value is rebound with a fresh elapsed time, and the card icon is
            // hidden or switched between available and disabled.
            viewModel.walletInfoData.observe(viewModel.activity, Observer<WalletInfo> { info ->
                view.findViewById<WalletLayout>(R.id.cl_rechange).bindWalletInfo(
                    info,
                    System.currentTimeMillis() - ZennoRioConfig.getStartTimestamp(), viewModel.dispatchCostMethod
                )

                if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
                    findViewById<ImageView>(R.id.ivCardStatus).setGone()
                } else {
                    findViewById<ImageView>(R.id.ivCardStatus).show()
                    findViewById<ImageView>(R.id.ivCardStatus).setImageResource(
                        if (info.cardAvailable()) {
                            R.drawable.icon_common_playcard_default
                        } else {
                            R.drawable.icon_common_playcard_disable
                        }
                    )
                    val msg = info.playCard?.shortMsg ?: ""
                    val card = SpannableStringBuilder(msg)

                    if (info.playCard?.cardAlmostDisable() == true) {
                        val colorSpan =
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context, R.color.function_error
                                )
                            )
                        card.setSpan(
                            colorSpan,
                            0,
                            card.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            })
            // Requests a wallet refresh after the observer above is registered, so a new value
            // posted to walletInfoData reaches the bound layout.
            viewModel.refreshWallet()
        }

        // 根据刘海位置调整面板宽度与内边距
        fun setViewLiuHai(rect: Rect?) {
            LogUtils.d(
                "FloatClickView layoutLiuHaiView : ConfigurationScreenWidth = ${
                    ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px()
                }\n ActivityWidth = ${ScreenUtils.getActivityWidth(viewModel.activity)}\n ConfigurationScreenHeight = ${
                    ScreenUtils.getConfigurationScreenHeight(viewModel.activity).dp2px()
                }\n ActivityHeight = ${ScreenUtils.getActivityHeight(viewModel.activity)}"
            )
            // The notch is handled only when it sits on the left according to LiuhaiUtils;
            // otherwise the else branch restores the plain half-width layout with no padding.
            if (rect != null && LiuhaiUtils.isLiuHaiLeft(
                    rect,
                    ScreenUtils.getActivityWidth(viewModel.activity)
                )
            ) {
                // Notch depth is the smaller of bottom and right, falling back to the non-zero
                // one. Example: rect (0, 0, 90, 1080) gives min(1080, 90) = 90 px.
                var padding = Math.min(rect.bottom, rect.right)
                if (padding == 0) {
                    padding = if (rect.bottom == 0) {
                        rect.right
                    } else {
                        rect.bottom
                    }
                }
                // Portrait pushes content down by the notch depth; landscape pushes it right and
                // widens the panel by the same amount, so the visible content stays half the
                // screen wide.
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LogUtils.d(
                        "layoutLiuHaiView isLiuHaiLeft: ORIENTATION_PORTRAIT" + ", padding = $padding" +
                                ", rect = $rect"
                    )

                    // Each width or padding is written only when it differs, so repeated relayouts
                    // with the same rect change nothing.
                    if (view.layoutParams.width !=
                        ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px() / 2
                    ) {
                        view.layoutParams.width =
                            ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px() / 2
                    }

                    if (view.paddingTop != padding) {
                        view.setPadding(0, padding, 0, 0)
                    }
                } else {
                    LogUtils.d(
                        "layoutLiuHaiView isLiuHaiLeft: ORIENTATION_LANDSCAPE" + ", padding = $padding" +
                                ", rect = $rect"
                    )

                    if (view.layoutParams.width !=
                        ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px() / 2 + padding
                    ) {
                        view.layoutParams.width =
                            ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px() / 2 + padding
                    }

                    if (view.paddingLeft != padding) {
                        view.setPadding(padding, 0, 0, 0)
                    }
                }
            } else {
                LogUtils.d(
                    "layoutLiuHaiView rect == null or isLiuHaiRight" +
                            ", rect = $rect"
                )
                // Example: configured width 360 dp at density 3 gives 1080 px, so the width
                // becomes 540 px.
                if (view.layoutParams.width !=
                    ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px() / 2
                ) {
                    view.layoutParams.width =
                        ScreenUtils.getConfigurationScreenWidth(viewModel.activity).dp2px() / 2
                }
                if (view.paddingTop != 0 || view.paddingLeft != 0) {
                    view.setPadding(0, 0, 0, 0)
                }
            }
        }

        // 刘海旋转后重新布置
        fun relayoutLiuHai(rect: Rect?) {
            // Layout params are edited in place, so requestLayout is needed for a new width to
            // take effect.
            setViewLiuHai(rect)
            view.requestLayout()
        }

    }

    /**
     * Decides who receives each event. While the panel is open, a DOWN to the right of it closes
     * it. While it is closed, a DOWN outside the ball's bounds goes to the activity, and so do the
     * rest of that gesture while isDragging is false. Only gestures that start on the ball or
     * inside the panel reach the children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        LogUtils.d(
            "dispatchTouchEvent : ev?.x = ${ev?.x} , ev?.y = ${ev?.y}" +
                    "\n transRawX = ${ev?.transRawX()}, ev?.transRawY = ${ev?.transRawY()}" +
                    "\n ScreenUtils.getActivityWidth = ${ScreenUtils.getActivityWidth(activity)}" +
                    "\n ScreenUtils.getScreenWidth = ${ScreenUtils.getScreenWidth(activity)}" +
                    "\n ScreenUtils.getScreenWidth = ${ScreenUtils.getScreenWidth(activity)}" +
                    "\n ev.action = ${ev?.action}"
        )
        // On every event, the optional SDK service's simulateTap is called and Pair(false, 0) is
        // posted to noOperationTipData.
        SdkHolderLocator.getService()?.simulateTap()
        viewModel.noOperationTipData.postValue(Pair(false, 0))
        // Until the ball, the panel and the event all exist, the default dispatch is used.
        if (floatBall == null || clickView == null || ev == null) return super.dispatchTouchEvent(
            ev
        )

        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (clickView!!.visibility == VISIBLE) {
                // x超过投屏窗口
                if (ev.transRawX() > clickView!!.width) {
                    // The collapsing touch is consumed and not passed to the game.
                    collapseClickView(activity)
                    return true
                }
            } else {
                // 落点不在悬浮球上时交给 Activity 处理
                if (ev.transRawX() > floatBall!!.x + floatBall!!.width) {
                    activity.dispatchTouchEvent(ev)
                    return true
                }
                // The four bounds tests compare window-space touch coordinates against the ball's
                // x/y box; any miss sends the DOWN to the activity.
                if (ev.transRawX() < floatBall!!.x) {
                    activity.dispatchTouchEvent(ev)
                    return true
                }
                if (ev.transRawY() > floatBall!!.y + floatBall!!.height) {
                    activity.dispatchTouchEvent(ev)
                    return true
                }
                if (ev.transRawY() < floatBall!!.y) {
                    activity.dispatchTouchEvent(ev)
                    return true
                }
                // A touch on the ball stops the pending half-hide and any running snap animation,
                // then pulls the ball fully on-screen before the drag starts.
                mainHandler.removeCallbacks(hideRunnable)
                animatorSet?.cancel()
                adjustBallToEdge()
            }
            // Also set when the panel is open and the DOWN lands inside it, so panel gestures
            // reach the children.
            isDragging = true
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            // A move without an accepted DOWN belongs to a gesture that started outside the ball.
            if (!isDragging) {
                activity.dispatchTouchEvent(ev)
                return true
            }
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            if (!isDragging) {
                activity.dispatchTouchEvent(ev)
                return true
            }
            // ACTION_UP and ACTION_CANCEL clear isDragging. Other actions take the else branch.
            isDragging = false
        } else {
            if (!isDragging) {
                activity.dispatchTouchEvent(ev)
                return true
            }
        }
        // 转发事件给父类
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The panel counts as showing only while its visibility is VISIBLE.
     */
    override fun isPanelShowing(): Boolean {
        return clickView?.visibility == VISIBLE
    }

    /**
     * Returns true only when an open panel was asked to collapse; a call during an ongoing
     * collapse still returns true but collapseClickView ignores it.
     */
    override fun closePanel(isAni: Boolean): Boolean {
        if (clickView?.visibility == VISIBLE) {
            collapseClickView(activity, isAni)
            return true
        }
        return false
    }

    /**
     * Mirrors the point onto the nearest corner, then compares distances: a point nearer a side
     * edge gives X, and one nearer the top or bottom gives Y. Without a ball it returns X.
     */
    fun getEdgeType(activity: Activity, x: Int, y: Int): EndType {
        var newX = x
        var newY = y
        floatBall?.let {
            // Example on 1080×2340 with a 168 px ball: x 500 gives 584 > 540, so x becomes 580; y
            // 150 stays, and 580 > 150 gives Y (dock top). With x 100 and y 1200, y becomes 1140
            // and 100 ≤ 1140 gives X.
            if (newX + (it.width / 2) > ScreenUtils.getActivityWidth(activity) / 2) {
                newX = ScreenUtils.getActivityWidth(activity) - newX
            }
            if (newY + (it.height / 2) > ScreenUtils.getActivityHeight(activity) / 2) {
                newY = ScreenUtils.getActivityHeight(activity) - newY
            }
            return if (newX > newY) {
                EndType.Y
            } else {
                EndType.X
            }
        }
        return EndType.X
    }

    /**
     * Tests the view's current box against the notch. It only reports true in landscape with a
     * known notch.
     */
    fun intersectsLiuHai(view: View?): Boolean {
        if (view != null && isLandscape && liuHaiRect != null) {
            val rect = Rect(
                view.x.toInt(),
                view.y.toInt(),
                view.x.toInt() + view.width,
                view.y.toInt() + view.height
            )
            // Rect.intersect narrows the local rect in place, so liuHaiRect itself is not changed.
            return rect.intersect(liuHaiRect!!)
        }
        return false
    }

    /**
     * Needs liuHaiRect to be set; it uses the full screen width, not the activity width.
     */
    fun isLiuHaiOnLeft(): Boolean {
        return LiuhaiUtils.isLiuHaiLeft(liuHaiRect!!, ScreenUtils.getScreenWidth(activity))
    }

    /**
     * Tests whether the view's row overlaps the notch, using a band from x 0 to e + width at the
     * view's y range.
     */
    fun onLiuHaiRightEdge(view: View?): Boolean {
        view?.let {
            // For a left notch the band is the leftmost view-width strip; otherwise it runs from 0
            // to the full activity width.
            val e = if (isLiuHaiOnLeft()) {
                0
            } else {
                ScreenUtils.getActivityWidth(activity) - it.width
            }
            val rl = Rect(0, it.y.toInt(), e + it.width, it.y.toInt() + it.height)
            liuHaiRect?.let { r ->
                return rl.intersect(r)
            }
        }
        return false
    }

    /**
     * Stores the new notch and always relayouts the panel. The ball itself is repositioned only
     * after onResume ends initial placement and only when a notch exists; it is then placed
     * half-hidden directly, with no animation.
     */
    override fun onLiuHaiRectChange(rect: Rect?) {
        liuHaiRect = rect
        // Guards the case where construction has not yet created the ball.
        if (floatBall == null) return
        clickView?.relayoutLiuHai(rect)

        // The first delayed call from onResume arrives while this is still true, so the ball keeps
        // its restored position on first show.
        if (initialPlacement) return

        liuHaiRect?.let {
            val endType = getEdgeType(
                activity,
                floatBall!!.x.toInt() + floatBall!!.width / 2,
                floatBall!!.y.toInt() + floatBall!!.width / 2
            )
            when (endType) {
                EndType.X -> {
                    LogUtils.d("onLiuHaiRectChange endType.x")
                    mainHandler.removeCallbacks(hideRunnable)
                    animatorSet?.cancel()
                    if (isLiuHaiOnLeft()) {
                        if (floatBall!!.x < ScreenUtils.getScreenWidth(activity) / 2) {
                            var padding = 0f
                            if (onLiuHaiRightEdge(floatBall)) {
                                padding = liuHaiRect!!.right.toFloat()
                            }
                            // Integer half-width is negated. Example: a 168 px ball gives x −84,
                            // or 6 when the notch's right edge is 90 and the ball's row overlaps
                            // it.
                            floatBall!!.x = padding + (-floatBall!!.width / 2)
                        } else {
                            floatBall!!.x =
                                ScreenUtils.getScreenWidth(activity).toFloat() - floatBall!!.width / 2f
                        }
                    } else {
                        // Right-side notch: a ball on the right half is half-hidden past the right
                        // edge, moved in by the notch width when its row overlaps the notch.
                        if (floatBall!!.x > ScreenUtils.getScreenWidth(activity) / 2) {
                            var offset = 0f
                            if (onLiuHaiRightEdge(floatBall)) {
                                offset = (liuHaiRect!!.right - liuHaiRect!!.left).toFloat()
                            }
                            floatBall!!.x =
                                ScreenUtils.getScreenWidth(activity).toFloat() - floatBall!!.width / 2 - offset
                        } else {
                            floatBall!!.x = -floatBall!!.width / 2f
                        }
                    }
                }
                EndType.Y -> {
                    LogUtils.d("onLiuHaiRectChange endType.y")
                    mainHandler.removeCallbacks(hideRunnable)
                    animatorSet?.cancel()
                    // Half of the 64 dp ball size goes past the top edge, or past the bottom edge
                    // of the screen height when the ball is in the lower half.
                    var y = -(ScreenUtils.dp2px(context, 64f).toFloat() / 2) - paddingTop
                    if (floatBall!!.y > ScreenUtils.getScreenHeight(activity) / 2) {
                        y = ScreenUtils.getScreenHeight(activity) -
                                ScreenUtils.dp2px(context, 64f) / 2f - paddingTop
                    }
                    floatBall!!.y = y
                }
            }
            // Ends in the same half-hidden look as animateSnapHorizontal and animateSnapVertical
            // produce.
            floatBall?.alpha = HIDE_ALPHA
            setIconSrc(false)
        }
    }

    /**
     * Entry point after a drag or reset. It picks the docking axis from the ball's centre and
     * delegates; both branches save the position and may animate.
     */
    fun snapToEdgeType(
        activity: Activity,
        view: View?,
        x: Int,
        y: Int,
        isAnimate: Boolean = true
    ) {
        if (view == null) return
        // The centre is derived with width for both axes, since the ball is square (64×64 dp).
        val endType = getEdgeType(activity, x + (view.width / 2), y + (view.width / 2))
        when (endType) {
            EndType.X -> {
                snapHorizontal(
                    activity, view, x, y, isAnimate
                )
            }
            EndType.Y -> snapVertical(
                activity, view, x, y, isAnimate
            )
        }
    }

    /**
     * Snaps fully inside the left or right edge, keeping clear of a notch, and saves the position
     * as fractions.
     */
    fun snapHorizontal(
        activity: Activity,
        view: View?,
        x: Int,
        y: Int,
        isAnimate: Boolean
    ) {
        if (view == null) return
        // Left target: minus the padding, pushed past the notch's right edge when the notch is on
        // the left and the ball's row overlaps it.
        var newX = -paddingLeft
        val leftRect = liuHaiRect
        if (leftRect != null && isLiuHaiOnLeft() && onLiuHaiRightEdge(view)) {
            newX += leftRect.right.coerceAtLeast(leftRect.left)
        }
        // Example: activity 1080 px wide with a 168 px ball and x 700 gives 700 > 540, so the
        // target is 912 before notch and padding adjustments.
        if (x > ScreenUtils.getActivityWidth(activity) / 2) {
            val maxX = ScreenUtils.getActivityWidth(activity) - view.width
            val rightRect = liuHaiRect
            newX = (if (rightRect != null && !isLiuHaiOnLeft() && onLiuHaiRightEdge(view)) {
                maxX - (rightRect.right - rightRect.left)
            } else {
                maxX
            }) + paddingRight
        }

        // 保存新的位置信息
        SPUtils.getSharedPreferences().putFloat(
            KEY_LAST_X,
            newX.toFloat() / ScreenUtils.getActivityWidth(activity)
        )
        // Stores fractions of the activity size so FloatBall's init can restore the same relative
        // position after rotation or a size change.
        SPUtils.getSharedPreferences().putFloat(
            KEY_LAST_Y,
            y.toFloat() / ScreenUtils.getActivityHeight(activity)
        )

        // Without animation the ball jumps and no half-hide is scheduled here.
        if (!isAnimate) {
            view.x = newX.toFloat()
        } else {
            // A 100 ms slide from the release x; when it ends, the ball becomes clickable again
            // and the half-hide is scheduled 3 s later.
            val animator = ObjectAnimator.ofFloat(view, "translationX", x.toFloat(), newX.toFloat())
            animator.duration = 100
            animator.start()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    floatBall?.isClickable = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    floatBall?.isClickable = true
                    mainHandler.postDelayed(hideRunnable, DISMISS_DELAY_MS)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    /**
     * Vertical version of snapHorizontal. It docks to the top or bottom, saves the release x and
     * the snapped y as fractions, and does not adjust for the notch.
     */
    fun snapVertical(
        activity: Activity,
        view: View?,
        x: Int,
        y: Int,
        isAnimate: Boolean
    ) {
        if (view == null) return
        var newY = -paddingTop
        // Example: height 2340 px, ball 168 px, y 1500 is in the lower half, so y becomes 2172 +
        // paddingBottom.
        if (y > ScreenUtils.getActivityHeight(activity) / 2) {
            newY = ScreenUtils.getActivityHeight(activity) - view.height + paddingBottom
        }
        // 保存新的位置信息
        SPUtils.getSharedPreferences().putFloat(
            KEY_LAST_X,
            x.toFloat() / ScreenUtils.getActivityWidth(activity)
        )
        SPUtils.getSharedPreferences().putFloat(
            KEY_LAST_Y,
            newY.toFloat() / ScreenUtils.getActivityHeight(activity)
        )

        if (!isAnimate) {
            view.y = newY.toFloat()
        } else {
            // Same 100 ms slide and scheduled half-hide as the horizontal case.
            val animator = ObjectAnimator.ofFloat(view, "translationY", y.toFloat(), newY.toFloat())
            animator.duration = 100
            animator.start()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    floatBall?.isClickable = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    floatBall?.isClickable = true
                    mainHandler.postDelayed(hideRunnable, DISMISS_DELAY_MS)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    // 贴边后半隐藏悬浮球
    fun animateSnapToEdge(view: View?) {
        if (view == null) return
        // Chooses the axis from the ball's current centre, so the half-hide follows the edge the
        // ball last docked to.
        val endType = getEdgeType(
            activity,
            view.x.toInt() + floatBall!!.width / 2,
            view.y.toInt() + floatBall!!.width / 2
        )
        when (endType) {
            EndType.X -> animateSnapHorizontal(view)
            EndType.Y -> animateSnapVertical(view)
        }
    }

    /**
     * Fades to HIDE_ALPHA while sliding half the 64 dp size past the side edge, then switches to
     * the inactive icon.
     */
    fun animateSnapHorizontal(view: View?) {
        if (view == null) return
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, HIDE_ALPHA)
        val size = ScreenUtils.dp2px(view.context, 64f).toFloat()
        // Example at density 3: the size is 192 px, so the ball moves to x −96, or −96 + notch
        // right with a left notch on the ball's row.
        var newX = -(size / 2)
        val leftRect = liuHaiRect
        if (leftRect != null && isLiuHaiOnLeft() && onLiuHaiRightEdge(view)) {
            newX += leftRect.right.coerceAtLeast(leftRect.left).toFloat()
        }
        // Balls in the right half go to width minus 32 dp, moved left by the notch width when a
        // right-side notch overlaps their row.
        if (view.x > ScreenUtils.getActivityWidth(activity) / 2) {
            newX = ScreenUtils.getActivityWidth(activity) - ScreenUtils.dp2px(view.context, 64f) / 2f
            val rightRect = liuHaiRect
            if (rightRect != null && !isLiuHaiOnLeft() && onLiuHaiRightEdge(view)) {
                newX -= (rightRect.right - rightRect.left).toFloat()
            }
        }

        val translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", view.x, newX)
        // Stored in animatorSet so a touch on the ball or a notch change can cancel the half-hide
        // halfway.
        animatorSet = AnimatorSet()
        animatorSet?.playTogether(alphaAnimator, translationXAnimator)
        animatorSet?.duration = 100
        animatorSet?.start()

        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                setIconSrc(false)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Vertical half-hide: half the 64 dp size goes past the top or bottom edge of the activity,
     * with the same fade and icon change; the notch is not considered.
     */
    fun animateSnapVertical(view: View?) {
        if (view == null) return
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, HIDE_ALPHA)
        val size = ScreenUtils.dp2px(view.context, 64f).toFloat()
        val newY = when {
            view.y > ScreenUtils.getActivityHeight(activity) / 2 ->
                ScreenUtils.getActivityHeight(activity) - ScreenUtils.dp2px(view.context, 64f) / 2f
            else -> -(size / 2)
        }

        val translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", view.y, newY)
        animatorSet = AnimatorSet()
        animatorSet?.playTogether(alphaAnimator, translationYAnimator)
        animatorSet?.duration = 100
        animatorSet?.start()

        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                setIconSrc(false)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Tips are dismissed and the ball is hidden while the panel is open; collapseClickView shows
     * it again.
     */
    override fun openPanel(scrollToMl: Boolean) {
        dismissTip()
        floatBall?.visibility = GONE
        expandClickView(activity, scrollToMl)
    }

    /**
     * Closes the panel, with or without the 500 ms slide, and shows the ball again.
     */
    fun collapseClickView(activity: Activity, isAnimate: Boolean = true) {
        if (clickView == null) return
        // 动画过程中不处理
        if (isAnimating) return
        isAnimating = true

        // Removes the mask drawn behind the panel by expandClickView.
        background = null

        // The instant path shows the ball but does not schedule the half-hide, so the ball stays
        // fully visible.
        if (!isAnimate) {
            clickView?.visibility = GONE
            floatBall?.visibility = VISIBLE
            isAnimating = false
            return
        }

        mainHandler.removeCallbacks(hideRunnable)
        // Brings the still-hidden ball fully inside the edge and activates it so it appears in
        // place when shown.
        adjustBallToEdge()

        // Slides the panel left by its own width, half the activity width, from its open position.
        val animator =
            ObjectAnimator.ofFloat(clickView!!, "translationX", 0f, -ScreenUtils.getActivityWidth(activity) / 2f)
        animator.duration = 500
        animator.start()

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Only after the slide ends are the panel hidden, the ball shown and the half-hide
            // scheduled.
            override fun onAnimationEnd(animation: Animator) {
                clickView?.visibility = GONE
                floatBall?.visibility = VISIBLE
                mainHandler.postDelayed(hideRunnable, DISMISS_DELAY_MS)
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                mainHandler.postDelayed(hideRunnable, DISMISS_DELAY_MS)
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Builds the mask bitmap once, a texture drawn over a translucent fill, and wraps the cached
     * bitmap in a new drawable on each call.
     */
    fun getMaskDrawable(context: Context): Drawable {
        if (maskBitmap == null) {
            val originalBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_mask_texture)
            val result = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
            result.eraseColor(Color.parseColor("#99000000"))

            // 将originalBitmap绘制到result上
            val dstRect = Rect(0, 0, originalBitmap.width, originalBitmap.height)
            val canvas = Canvas(result)
            // The same rect is used for source and destination, so the texture is copied 1:1 at
            // its decoded size.
            canvas.drawBitmap(originalBitmap, dstRect, dstRect, Paint())
            maskBitmap = result
        }
        return BitmapDrawable(context.resources, maskBitmap)
    }

    /**
     * Opens the panel. It sets the mask, starts a tracked settings session, refreshes notch layout
     * and wallet, fetches bitrate limits, then slides the panel in from the left.
     */
    fun expandClickView(activity: Activity, scrollToMl: Boolean = false) {
        if (clickView == null) return
        // 设置遮罩
        background = getMaskDrawable(context)

        // Session id is the user id plus an underscore plus the current time in ms, shared by the
        // start event and later panel events.
        settingStartNo = LoginManager2.getUserId().plus("_").plus(System.currentTimeMillis())
        TrackUtils.track(ActionType.PLAYER_SETTING_START, TrackGameSettingStart(settingStartNo, is_redspot = 0))

        // Relayout runs before the panel becomes visible, so it opens with widths and padding for
        // the current notch.
        clickView?.relayoutLiuHai(liuHaiRect)
        clickView?.visibility = VISIBLE
        clickView?.settingStartNo = settingStartNo
        viewModel.refreshWallet()

        // The login result is ignored and errors go to a handler with an empty block; the
        // subscription is disposed when the activity is destroyed.
        RetrofitClient.getOrCreate(BitrateApi::class.java).login().applySchedulers().subscribe(
            { }, ApiExceptionHandler(false, mBlock = { _, _ -> })
        ).disposeOnDestroyByContext(activity)

        // The device refresh rate is sent as a string; the returned config updates ZennoRioConfig
        // and notifyDataSetChanged refreshes the grid and the group visibility.
        RetrofitClient.getOrCreate(BitrateApi::class.java)
            .getSpeedLimitConfig(ScreenUtils.getRefreshRate(activity).toString())
            .applySchedulers()
            .subscribe({ entity: BaseEntity<BitrateConfig> ->
                ZennoRioConfig.applyBitrateConfig(entity.data)
                clickView?.mAdapter?.notifyDataSetChanged()
            }, ApiExceptionHandler(false, mBlock = { _, _ -> })).disposeOnDestroyByContext(activity)

        // Slides from −half the activity width to 0, the reverse of the collapse slide.
        val animator =
            ObjectAnimator.ofFloat(clickView!!, "translationX", -ScreenUtils.getActivityWidth(activity) / 2f, 0f)
        animator.duration = 500
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Scrolls after the slide so the bitrate grid's bottom is brought into view when
                // the panel was opened from the bitrate entry point.
                if (scrollToMl) {
                    val v = clickView?.findViewById<ScrollView>(R.id.innerScrollView)
                    if (v != null) {
                        val posY = clickView?.findViewById<ScrollView>(R.id.innerScrollView)
                            ?.findViewById<RecyclerView>(R.id.rl_ml)?.bottom ?: 0
                        v.smoothScrollTo(0, posY)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Restores full opacity and the active icon, then moves the ball fully inside whichever edge
     * it is docked to; it does not save the position.
     */
    fun adjustBallToEdge() {
        floatBall?.let {
            it.alpha = 1f
            setIconSrc(true)

            val endType = getEdgeType(activity, (it.x.toInt() + (it.width / 2)), (it.y.toInt() + (it.width / 2)))
            when (endType) {
                EndType.X -> adjustBallX()
                EndType.Y -> adjustBallY()
            }
        }
    }

    /**
     * Places the ball fully inside the left or right edge, clear of a notch on its row. It mirrors
     * snapHorizontal but moves the ball with no animation.
     */
    fun adjustBallX() {
        floatBall?.let { ball ->
            ball.x = when {
                ball.x > ScreenUtils.getActivityWidth(activity) / 2 -> {
                    val maxX = (ScreenUtils.getActivityWidth(activity) - ball.width).toFloat()
                    val rect = liuHaiRect
                    val newX = if (rect != null && !isLiuHaiOnLeft() && onLiuHaiRightEdge(ball)) {
                        maxX - (rect.right - rect.left)
                    } else {
                        maxX
                    }
                    newX + paddingRight
                }
                else -> {
                    val minX = -paddingLeft.toFloat()
                    val rect = liuHaiRect
                    // A left notch on the ball's row puts its left edge at the notch's right edge,
                    // minus the padding.
                    if (rect != null && isLiuHaiOnLeft() && onLiuHaiRightEdge(ball)) {
                        rect.right.toFloat() - paddingLeft
                    } else {
                        minX
                    }
                }
            }
        }
    }

    /**
     * Places the ball fully inside the top or bottom edge of the activity, with no animation and
     * no notch check.
     */
    fun adjustBallY() {
        floatBall?.let { ball ->
            ball.y = when {
                ball.y > ScreenUtils.getActivityHeight(activity) / 2 ->
                    (ScreenUtils.getActivityHeight(activity) - ball.height + paddingBottom).toFloat()
                else ->
                    -paddingTop.toFloat()
            }
        }
    }

    /**
     * Re-snaps from the current position without animation, which also saves the fractions again.
     */
    override fun resetPosition() {
        floatBall?.let {
            snapToEdgeType(activity, it, it.x.toInt(), it.y.toInt(), false)
        }
    }

    /**
     * Posted for delayed tips; on run it re-enters showTip with no delay.
     */
    inner class TipRunnable(private val tip: String, private val duration: Long) : Runnable {
        override fun run() {
            showTip(tip, duration, 0L)
        }
    }

    override fun showTip(tip: String, duration: Long, delay: Long) {
        // 延时展示：记录待执行的提示
        if (delay > 0) {
            // A delayed tip is posted once and remembered so that dismissTip can cancel it before
            // it runs.
            val runnable = TipRunnable(tip, duration)
            pendingTip = runnable
            mainHandler.postDelayed(runnable, delay)
            return
        }

        // Runs for an immediate tip or a delayed one that has fired, so no delayed tip remains
        // pending.
        pendingTip = null
        // When a tip is already visible, the new one is queued. Example: A for 2000 ms then B for
        // 1000 ms shows A for 2 s, B for 1 s, then hides and half-hides the ball 3 s later.
        if (tipView.visibility == VISIBLE) {
            pendingTips.add(Pair(tip, duration))
        } else {
            // The first tip of a chain cancels the half-hide and pulls the ball fully on-screen so
            // the bubble points at a visible ball.
            mainHandler.removeCallbacks(hideRunnable)
            adjustBallToEdge()
            showTipView(tip)
            mainHandler.postDelayed(nextTipRunnable, duration)
        }
    }

    /**
     * Cancels everything in the tip pipeline: the delayed tip, the next-tip chain and the queue.
     * It does not reschedule the half-hide.
     */
    fun dismissTip() {
        pendingTip?.let { mainHandler.removeCallbacks(it) }
        mainHandler.removeCallbacks(nextTipRunnable)
        pendingTips.clear()
        tipView.visibility = GONE
    }

    /**
     * Runs after each tip's duration. Queued tips reuse the bubble's current position and arrow
     * and only change the text.
     */
    fun showNextTip() {
        val nextTip = pendingTips.firstOrNull()
        if (nextTip != null) {
            pendingTips.removeAt(0)
            tipView.text = nextTip.first
            mainHandler.postDelayed(nextTipRunnable, nextTip.second)
        } else {
            // An empty queue ends the chain, and the ball half-hides 3 s later.
            tipView.visibility = GONE
            mainHandler.postDelayed(hideRunnable, DISMISS_DELAY_MS)
        }
    }

    /**
     * Positions and styles the tip next to the ball. It picks a side, sets padding, measures,
     * places the bubble, then draws an arrow background pointing at the ball's centre.
     */
    fun showTipView(content: String) {
        val icon = floatBall ?: return
        // Converts the ball's screen location into this container's coordinates, where tipView.x
        // and y are applied.
        val position = icon.getOnScreenLocation()
        val iconRect = Rect(
            position[0] - getWindowLeft,
            position[1] - getWindowTop,
            position[0] - getWindowLeft + icon.width,
            position[1] - getWindowTop + icon.height
        )

        // Edge proximity is checked in order: within 10 dp of the top, then of the bottom. Next
        // come notch cases, and finally the left edge, with right as the fallback.
        val type = when {
            iconRect.top <= 10.dp2px() -> IconType.TOP
            iconRect.bottom > ScreenUtils.getActivityHeight(activity) - 10.dp2px() -> IconType.BOTTOM
            // When the ball overlaps the notch, the side is the notch's side when the ball is left
            // of the notch's right edge, otherwise the right.
            liuHaiRect != null && intersectsLiuHai(floatBall) -> {
                if (isLiuHaiOnLeft() && iconRect.left <= liuHaiRect!!.right) {
                    IconType.LEFT
                } else {
                    IconType.RIGHT
                }
            }
            liuHaiRect != null && isLiuHaiOnLeft() -> {
                if (iconRect.left <= liuHaiRect!!.right + 10.dp2px()) {
                    IconType.LEFT
                } else {
                    IconType.RIGHT
                }
            }
            // Right-side notch: within 10 dp of its left edge counts as right; any other position
            // counts as left.
            liuHaiRect != null && iconRect.right >= liuHaiRect!!.left - 10.dp2px() -> IconType.RIGHT
            liuHaiRect != null -> IconType.LEFT
            iconRect.left <= 10.dp2px() -> IconType.LEFT
            else -> IconType.RIGHT
        }
        // The side facing the ball gets 4 dp more padding (15→19 or 10→14), matching the 4 dp
        // arrow height so the text does not overlap the arrow.
        when (type) {
            IconType.TOP -> this.tipView.setPadding(15.dp2px(), 14.dp2px(), 15.dp2px(), 10.dp2px())
            IconType.LEFT -> this.tipView.setPadding(19.dp2px(), 10.dp2px(), 15.dp2px(), 10.dp2px())
            IconType.RIGHT -> this.tipView.setPadding(15.dp2px(), 10.dp2px(), 19.dp2px(), 10.dp2px())
            IconType.BOTTOM -> this.tipView.setPadding(15.dp2px(), 10.dp2px(), 15.dp2px(), 14.dp2px())
        }
        this.tipView.text = content
        // Measured manually with the same 350 dp cap as maxWidth, because the bubble is positioned
        // before any layout pass.
        this.tipView.measure(
            MeasureSpec.makeMeasureSpec(350.dp2px(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        val offsetX = when (type) {
            IconType.TOP, IconType.BOTTOM -> {
                // Centred on the ball, then clamped 10 dp inside both edges. Example: ball 0–168
                // px and bubble 400 px give −116, clamped to 10 dp.
                var x =
                    (iconRect.left + iconRect.right - this.tipView.measuredWidth) / 2
                when {
                    x < 10.dp2px() -> x = 10.dp2px() // 防止view出屏幕
                    x + tipView.measuredWidth > ScreenUtils.getActivityWidth(activity) - 10.dp2px()
                    -> {
                        x = ScreenUtils.getActivityWidth(activity) -
                                this.tipView.measuredWidth - 10.dp2px()
                    }
                }
                x
            }
            // LEFT puts the bubble just right of the ball and RIGHT just left of it; the ball's
            // paddings narrow the gap.
            IconType.LEFT -> iconRect.right - paddingRight
            IconType.RIGHT -> iconRect.left - this.tipView.measuredWidth + paddingLeft
        }
        this.tipView.x = offsetX.toFloat()

        // Side bubbles are centred vertically on the ball; TOP bubbles go below it and BOTTOM
        // bubbles above it.
        val offsetY = when (type) {
            IconType.LEFT, IconType.RIGHT -> (iconRect.top + iconRect.bottom -
                    this.tipView.measuredHeight) / 2
            IconType.TOP -> iconRect.bottom
            IconType.BOTTOM -> iconRect.top - this.tipView.measuredHeight
        }
        this.tipView.y = offsetY.toFloat()

        // Arrow codes used by createTipBackground: 0 left, 1 top, 2 right, 3 bottom.
        val arrowDirection = when (type) {
            IconType.LEFT -> 0
            IconType.TOP -> 1
            IconType.RIGHT -> 2
            IconType.BOTTOM -> 3
        }

        this.tipView.run {
            // Inside run, x is the bubble's just-set x, so the arrow position is the ball centre
            // relative to the bubble's left edge. Only top and bottom arrows use it.
            val drawable = createTipBackground(
                measuredWidth, measuredHeight, arrowDirection,
                (iconRect.left + iconRect.right) / 2 - this.x
            )
            background = drawable
            visibility = VISIBLE
        }
    }

    // 手动构建带箭头的圆角背景
    fun createTipBackground(
        width: Int, height: Int,
        arrowDirection: Int, arrowPosition: Float
    ): Drawable {
        //箭头宽度
        val arrowWidth = 8.dp2px().toFloat()
        //箭头高度
        val arrowHeight = 4.dp2px().toFloat()
        //描边宽度
        val strokeWidth = 1.dp2px().toFloat()
        //四角半径
        val cornerRadius = (CustomizeHolder.getConfig()?.tip?.background?.radius?.firstOrNull() ?: 10).dp2px().toFloat()

        // 构建路径（主体矩形 + 箭头）
        val path = Path().apply {
            // Draws the bubble into a bitmap of the measured size, which createBitmap requires to
            // be positive. The body is a rounded rectangle inset by the stroke width and by the
            // arrow height on the arrow side. Example at density 3: the arrow is 24 px wide and 12
            // px high.
            when (arrowDirection) {
                // The triangle lies outside the inset rectangle, touching its edge, so XOR joins
                // the two into one outline; any overlap, such as an arrow placed over a rounded
                // corner, would be cut out.
                0 -> { // 箭头在左侧
                    addRoundRect(
                        RectF(
                            strokeWidth + arrowHeight, strokeWidth,
                            width - strokeWidth, height - strokeWidth
                        ),
                        cornerRadius, cornerRadius, Path.Direction.CW
                    )
                    val arrowPath = Path().apply {
                        moveTo(
                            strokeWidth + arrowHeight,
                            (height / 2).toFloat() + arrowWidth / 2
                        )
                        rLineTo(-arrowHeight, -arrowWidth / 2)
                        rLineTo(arrowHeight, -arrowWidth / 2)
                        close()
                    }
                    op(arrowPath, Path.Op.XOR)
                }
                1 -> { // 箭头在顶部
                    addRoundRect(
                        RectF(
                            strokeWidth, strokeWidth + arrowHeight,
                            width - strokeWidth, height - strokeWidth
                        ),
                        cornerRadius, cornerRadius, Path.Direction.CW
                    )
                    // The arrow is centred on arrowPosition, so a bubble clamped away from the
                    // ball still points at the ball's centre.
                    val arrowPath = Path().apply {
                        val x = arrowPosition
                        moveTo(x - arrowWidth / 2, strokeWidth + arrowHeight)
                        rLineTo(arrowWidth / 2, -arrowHeight)
                        rLineTo(arrowWidth / 2, arrowHeight)
                        close()
                    }
                    op(arrowPath, Path.Op.XOR)
                }
                // Right arrows, like left ones, are centred at half the height and ignore
                // arrowPosition.
                2 -> { // 箭头在右侧
                    addRoundRect(
                        RectF(
                            strokeWidth, strokeWidth,
                            width - strokeWidth - arrowHeight, height - strokeWidth
                        ),
                        cornerRadius, cornerRadius, Path.Direction.CW
                    )
                    val arrowPath = Path().apply {
                        moveTo(
                            width - strokeWidth - arrowHeight,
                            (height / 2).toFloat() - arrowWidth / 2
                        )
                        rLineTo(arrowHeight, arrowWidth / 2)
                        rLineTo(-arrowHeight, arrowWidth / 2)
                        close()
                    }
                    op(arrowPath, Path.Op.XOR)
                }
                // The bottom arrow starts at its right base corner and runs leftward, centred on
                // arrowPosition.
                3 -> { // 箭头在底部
                    addRoundRect(
                        RectF(
                            strokeWidth, strokeWidth, width - strokeWidth,
                            height - strokeWidth - arrowHeight
                        ),
                        cornerRadius, cornerRadius, Path.Direction.CW
                    )
                    val arrowPath = Path().apply {
                        moveTo(arrowPosition + arrowWidth / 2, height - strokeWidth - arrowHeight)
                        rLineTo(-arrowWidth / 2, arrowHeight)
                        rLineTo(-arrowWidth / 2, -arrowHeight)
                        close()
                    }
                    op(arrowPath, Path.Op.XOR)
                }
            }
            close()
        }

        // 创建 Bitmap 和 Canvas
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Each call allocates a new bitmap; the bubble's background is replaced on every
        // showTipView.
        val canvas = Canvas(bitmap)

        // 绘制填充背景
        tipBackgroundPaint.apply {
            color = ContextCompat.getColor(
                context,
                R.color.black_alpha_60
            )
            style = Paint.Style.FILL
        }
        // The fill is drawn first and the stroke second, so the brand-coloured outline stays on
        // top along the path edge.
        canvas.drawPath(path, tipBackgroundPaint)

        // 绘制描边
        tipBackgroundPaint.apply {
            color = ContextCompat.getColor(context, R.color.text_brand_1)
            style = Paint.Style.STROKE
            this.strokeWidth = 1.dp2px().toFloat()
        }
        canvas.drawPath(path, tipBackgroundPaint)

        return BitmapDrawable(resources, bitmap)
    }

    /**
     * Detaching from the window releases the view model.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel.release()
    }

    /**
     * On every resume the orientation flag is recomputed and, 100 ms later, the notch layout is
     * applied again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        LogUtils.d("onResume")
        isLandscape = !ScreenUtils.isPortrait(activity)
        val orientation = context.resources.configuration.orientation
        LogUtils.d("onResume : orientation is $orientation")
        // The delay lets the layout settle after a resume or rotation. The first run only
        // relayouts the panel, because initialPlacement is still true; it is cleared afterwards,
        // so later changes also move the ball.
        postDelayed({
            onLiuHaiRectChange(liuHaiRect)
            initialPlacement = false
        }, 100)
    }

    /**
     * Maps the quality radio buttons to startIndex 1 or 2, tracks each change under the panel's
     * session id and persists the choice.
     */
    private class QualityModeChangeListener(
        private val fv: FloatClickView
    ) : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            when (checkedId) {
                R.id.mBtnQualityPriority -> {
                    WalletDataCenter.startIndex = 1
                }
                R.id.mBtnFluencyPriority -> {
                    WalletDataCenter.startIndex = 2
                }
            }
            TrackUtils.track(
                ActionType.GAME_BALL_SETTING,
                TrackGameSettingState(settingno = fv.settingStartNo)
            )
            // An unknown button id stores 1 but leaves startIndex unchanged.
            SettingsStore.putInt(
                group.context,
                "mihoyo_app_last_select_quality_mode",
                when (checkedId) {
                    R.id.mBtnFluencyPriority -> 2
                    R.id.mBtnQualityPriority -> 1
                    else -> 1
                }
            )
        }
    }

    /**
     * MOVE_TYPE_* are the ball's move states and HIDE_ALPHA the alpha of a ball snapped half
     * off-screen; TRANSLATION_* hold the values written as literals above.
     * KEY_LAST_X and KEY_LAST_Y hold fractions of the activity width and height.
     */
    companion object {
        const val MOVE_TYPE_DOWN = 1
        const val MOVE_TYPE_MOVE = 2
        const val MOVE_TYPE_UP = 3
        /**
         * Idle time in ms before the ball half-hides after a snap, a collapse or the last tip.
         */
        const val DISMISS_DELAY_MS = 3000L
        const val HIDE_ALPHA = 0.5f
        const val TRANSLATION_X = "translationX"
        const val TRANSLATION_Y = "translationY"
        const val KEY_LAST_X = "lastX"
        const val KEY_LAST_Y = "lastY"
    }

}
