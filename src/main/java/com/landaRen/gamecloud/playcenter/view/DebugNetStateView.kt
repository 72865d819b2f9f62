/*
 * A floating debug panel that shows client frame rate, server frame rate, decode time and packet
 * loss rate, and turns each value red when it crosses its threshold. Values reach updateDebugInfo
 * either by direct calls or from an observer on the view model's debugInfo LiveData. The viewModel
 * setter, onAttachedToWindow and onDetachedFromWindow share removeDebugInfoObserver, so at most
 * one observer is registered at a time. A counter of consecutive healthy updates decides whether
 * the panel fades to 0.4 alpha or returns to 0.8, and a translucent rounded background follows
 * that alpha.
 */
package com.landaren.gamecloud.playcenter.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import b7.ResourceUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import t6.R
import z4.ColorUtils
import z4.FormatUtils
import z4.SpUtils
import z4.ViewUtils
import z6.DebugNetViewModel

class DebugNetStateView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Number of consecutive updates in which all four metrics were healthy. Any unhealthy update
     * resets it to 0.
     */
    private var stableFrames = 0
    private lateinit var rootView: View
    /**
     * Created lazily by findCachedView and emptied by clearCache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        isFocusable = false
        isClickable = false
        // The layout is inflated without a parent, so the layout params are set by hand before
        // addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.debug_net_state_layout, null, false)
        rootView.alpha = 1f
        rootView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(rootView)
    }

    private fun createBackground(alpha: Float): GradientDrawable {
        val bg = GradientDrawable()
        bg.cornerRadius = ViewUtils.dp(12)
        // The alpha in 0..1 maps to 0..255. For example, 0.4 gives 102.
        bg.setColor(Color.argb((alpha * 255).toInt(), 0, 0, 0))
        return bg
    }

    // ----------------------
    // 切换显示隐藏
    // ----------------------
    fun setPanelVisible(visible: Boolean) {
        if (visible) {
            ViewUtils.show(this)
        } else {
            ViewUtils.hide(this)
        }
    }

    /**
     * The value is in milliseconds. For example, 1234 gives "01s234ms" and 45 gives "45ms". The
     * seconds part is left out when it is zero.
     */
    fun formatTime(time: Long): String {
        val ms = (time % 1000).toInt()
        val s = (time / 1000).toInt()
        return if (s > 0) String.format("%02ds%02dms", s, ms) else String.format("%02dms", ms)
    }

    fun updateDebugInfo(fps: Int, serverFps: Int, decodeTime: Long, packLossRate: Double) {
        // 读取上次选择的帧率，未设置时按 60 计算
        val lastSelectFps = SpUtils.getInt(context, "mihoyo_app_last_select_fps")
        val selectFps = if (lastSelectFps == -1) 60 else lastSelectFps
        // Integer division sets the threshold. With 60 selected, an fps of 30 or less is red. With
        // 45 selected, the threshold is 22.
        if (fps <= selectFps / 2) {
            rootView.findViewById<TextView>(R.id.tv_debug_fps).setTextColor(ColorUtils.getColor(this, R.color.red_F96149))
        } else {
            rootView.findViewById<TextView>(R.id.tv_debug_fps)
                .setTextColor(ColorUtils.getColor(this, R.color.white))
        }
        rootView.findViewById<TextView>(R.id.tv_debug_fps).text = "${ResourceUtils.getString(R.string.play_center_notice_fps)}$fps"
        if (serverFps <= 30) {
            rootView.findViewById<TextView>(R.id.tv_debug_server_fps).setTextColor(ColorUtils.getColor(this, R.color.red_F96149))
        } else {
            rootView.findViewById<TextView>(R.id.tv_debug_server_fps).setTextColor(ColorUtils.getColor(this, R.color.white))
        }
        rootView.findViewById<TextView>(R.id.tv_debug_server_fps).text = "${ResourceUtils.getString(R.string.play_center_notice_server_fps)}$serverFps"
        if (decodeTime >= 1000) {
            rootView.findViewById<TextView>(R.id.tv_debug_decode_time).setTextColor(ColorUtils.getColor(this, R.color.red_F96149))
        } else {
            rootView.findViewById<TextView>(R.id.tv_debug_decode_time).setTextColor(ColorUtils.getColor(this, R.color.white))
        }
        rootView.findViewById<TextView>(R.id.tv_debug_decode_time).text = "${ResourceUtils.getString(R.string.play_center_notice_decode_time)}${formatTime(decodeTime)}"
        if (packLossRate >= 0.5) {
            rootView.findViewById<TextView>(R.id.tv_debug_pack_loss_rate).setTextColor(ColorUtils.getColor(this, R.color.red_F96149))
        } else {
            rootView.findViewById<TextView>(R.id.tv_debug_pack_loss_rate).setTextColor(ColorUtils.getColor(this, R.color.white))
        }
        rootView.findViewById<TextView>(R.id.tv_debug_pack_loss_rate).text = "${ResourceUtils.getString(R.string.play_center_notice_pack_loss_rate)}${FormatUtils.format(packLossRate.toFloat())}%"
        // Healthy means both frame rates are above half the selected rate. The red coloring of the
        // server rate uses a fixed 30 instead.
        if (fps > (selectFps / 2) && serverFps > selectFps / 2 && decodeTime < 1000 && packLossRate < 0.5) {
            stableFrames++
        } else {
            stableFrames = 0
        }
        // The panel fades only from the 11th consecutive healthy update onward. On each animation
        // frame, the background alpha is set to half of rootView's current alpha, so at 0.8 the
        // background is 0.4 black.
        if (stableFrames > 10) {
            ViewCompat.animate(rootView)
                    .alpha(0.4f)
                    .setDuration(2000)
                    .setUpdateListener { view -> background = createBackground(view.alpha / 2) }
                    .start()
        } else {
            ViewCompat.animate(rootView)
                    .alpha(0.8f)
                    .setDuration(2000)
                    .setUpdateListener { view -> background = createBackground(view.alpha / 2) }
                    .start()
        }

    }

    /**
     * The observer is re-registered only if a detach removed it. Assigning viewModel to itself
     * reruns the setter and binds to the same debugInfo.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observes the view model again after a detach removed its observer.
        if (removeDebugInfoObserver == null) viewModel = viewModel
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops updates while the view is off-window. Clearing the field lets the next attach
        // register again.
        removeDebugInfoObserver?.invoke()
        removeDebugInfoObserver = null
    }

    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * A lookup that finds nothing stores null, and a null entry reads as a miss. Such ids are
     * searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById<View?>(id)
            viewCache!![id] = view
        }
        return view
    }

    /** Removes the observer added on the current view model's debugInfo; null when none is added. */
    private var removeDebugInfoObserver: (() -> Unit)? = null

    var viewModel: DebugNetViewModel? = null
        set(value) {
            removeDebugInfoObserver?.invoke()
            field = value
            // A null value only unbinds. Each assignment first removes the previous observer.
            removeDebugInfoObserver = value?.debugInfo?.observeForeverRemovable {
                // This runs on every debugInfo emission, and each run also advances or resets
                // stableFrames.
                updateDebugInfo(it.fps, it.serverFps, it.decodeTime, it.packLossRate)
            }
        }

    /**
     * observeForever is not tied to a lifecycle, so the returned lambda is the only handle for
     * removing this observer.
     */
    private fun <T> LiveData<T>.observeForeverRemovable(observer: Observer<T>): () -> Unit {
        observeForever(observer)
        return { removeObserver(observer) }
    }

}
