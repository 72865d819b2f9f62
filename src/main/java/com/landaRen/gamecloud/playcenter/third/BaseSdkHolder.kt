package com.landaren.gamecloud.playcenter.third

import app.util4.putString
import android.widget.FrameLayout
import com.landaren.zennorio.commonlib.bean.GamepadType
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.entity.GameKeepAliveBean
import com.landaren.gamecloud.playcenter.entity.NetStats
import com.landaren.gamecloud.playcenter.utils.NetStateManager
import com.landaren.gamecloud.playcenter.bean.IPLocation
import session.ClientFlagUtil
import update.UpdateManager
import app.h5log.LoginManager2
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.config.CloudConstants
import app.config.ConfigKeys
import app.dialog.DialogFactory
import app.dialog2.BackHandlingActivity
import io.reactivex.functions.Consumer
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.track.TrackPlayerRecharge
import app.sdk.AppLifecycleTracker
import com.landaren.combo.interf.IAccountModule
import dialog.GamepadDialog
import app.dialog2.LoadingDialog
import app.log.Logger
import app.language.LocaleManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.dialog.BadNetworkTipQueue
import app.util4.SettingsStore
import java.util.Collections
import java.util.Stack
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.core.content.ContextCompat
import app.util4.ScreenUtils2
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import app.widget.span.DrawableRefSpan
import app.util4.JsonUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.InvokeResult
import app.util4.NetworkMonitor
import app.util4.AppUtils
import android.app.Activity
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import com.landaren.zennorio.richTap.RichTapManager
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.AndroidDataEntity
import app.dialog2.MessageRemarkDialog
import app.holder.AppHolder
import app.util4.GameLocalFileUtils
import java.util.concurrent.TimeUnit
import network.RetrofitClient
import com.landaren.gamecloud.torvinor.TorviNorManager
import service.loader.ServiceLoader
import app.page.lifecycle.disposeOnDestroy
import app.util4.EventBus
import java.lang.reflect.Method
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackOpWithProvider
import com.landaren.zennorio.track.TrackExit
import com.landaren.zennorio.track.TrackHelper
import com.landaren.zennorio.track.TrackPlayerNoActionEnd
import com.landaren.zennorio.track.TrackPlayerNoActionOutKnockWindow
import org.json.JSONObject
import app.track2.TrackUtils
import app.track2.track
import app.patch.PatchDialogConfig
import app.h5log.H5LogReporter
import android.net.Uri
import android.text.TextUtils
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.zennorio.track.TrackPlayerNoGameActionEnd
import com.landaren.zennorio.track.TrackPlayerNoGameActionStart
import com.landaren.gamecloud.torvinor.SdkLoginManager
import org.json.JSONException
import zennorio.launch.ZennoRioConfig
import com.landaren.zennorio.track.TrackPlayerNoActionStart
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import download.PluginUpdateCallback
import com.landaren.zennorio.track.TrackEnterGame
import com.landaren.combo.interf.INoticeModule
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import com.landaren.gamecloud.playcenter.entity.SensorLevel
import com.landaren.gamecloud.playcenter.entity.SensorLevels
import app.dialog2.BaseDialog
import debug.DebugConfig
import tracking.GameSessionInfo
import app.cloud.MatrixDispatchApi
import app.build.BuildConfig
import app.report.OverseaEventReporter
import cache.ChunkedFileCache
import app.config.StringStore
import com.landaren.zennorio.interfaces.RetryDispatchFailedEvent
import android.view.Gravity
import androidx.annotation.ColorRes
import com.landaren.zennorio.track.TrackGamePadTips
import java.io.File
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.lifecycle.ViewModel
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaRen.cloudgames.ys.R

/**
 * The instance fields below belong to one play session. resetMemberVariable wipes them at the
 * start of each init, and exitGame stops the timers at the end of a session.
 */
abstract class BaseSdkHolder : SdkHolderService {

    /**
     * Gates gamepad input handling in interceptGamepadKeyEvent and the guide dialog in
     * gamepadShortcutKey. It starts false and is refreshed from the "enable_gamepad" config on
     * every reset.
     */
    var configGamepadEnable = false
    var isGamepadEnable = false
    /**
     * Created by gamepadShortcutKey or showFirstGamepadGuideDialog and then reused.
     * interceptGamepadKeyEvent dismisses it when the shortcut combination or the B button arrives
     * while it is showing.
     */
    var firstUseGamepadDialog: GamepadDialog? = null
    /**
     * Throttles gamepad prompts. gamepadShortcutKey compares it with a configured interval, and
     * interceptGamepadKeyEvent compares it with a 2-second gap for its toast.
     */
    var lastGamepadToastTime: Long = 0
    /**
     * filterPipeData compares entity.f against these names. A match is logged by name only.
     */
    private val KIBANA_BLACK_LIST_FUNC: MutableList<String> = mutableListOf(
        "cloud_transmit_data",
        "cloud_set_data",
        "cloud_get_data",
    )
    /**
     * These names are compared against the nested call name that filterPipeData parses out of
     * entity.p.
     */
    private val KIBANA_BLACK_LIST_SDK_FUN: MutableList<String> = mutableListOf(
        "login_enter_game",
        "login_will_enter_game",
    )
    /**
     * -999999 means no pay call is pending. handleOnGameData stores the index of a login_pay call
     * here, and sendMsgToGame clears it when the matching response passes.
     */
    private var lastLoginPayIndex = -999999
    /**
     * True between the first noOperationTip of a quiet spell and the next noOperationEnd,
     * handleLongTimeNoOperation or handleOnGameError. It stops the start event from being tracked
     * twice.
     */
    private var mNoOperationTimekeeping: Boolean = false
    /**
     * Start of the current quiet spell in epoch milliseconds, back-dated by noOperationTip. -1
     * means no spell is being timed.
     */
    protected var mNoOperationTimekeepingStartTime: Long = -1L
    /**
     * Disposable of the 60-second keepAlive timer. A non-disposed value means the timer is
     * running, and keepAlive will not start a second one.
     */
    private var keepAliveTimer: Disposable? = null
    /**
     * Disposable of the game keep-alive timer. keepGameAlive disposes it before starting a new
     * one, so at most one ticks at a time.
     */
    private var gameKeepAliveTimer: Disposable? = null
    private var debugKeepAliveTimerDisposable: Disposable? = null
    /**
     * Set by getBoxKeepAliveTime and 5 until then. keepGameAlive subtracts it from the requested
     * duration to get its tick count.
     */
    private var mKeepAliveTime: Int = 5
    /**
     * Holds the last enabling cloud_keep_alive request, stamped with its start time, so the later
     * disable can track how long it lasted.
     */
    private var mOpenGameKeepAliveBean: GameKeepAliveBean? = null
    private var mMainViewModel: MainViewModel? = null
    /**
     * Starts as PS4. getMfloatBallGamePadStyleEnable tests it, and showFirstGamepadGuideDialog
     * passes it to the guide dialog.
     */
    private var mGamepadType = GamepadType.PS4
    override var isStartGameScreenSuccess = false
    /**
     * Set by keepAlive ticks while the app is not in the foreground. The first foreground tick
     * afterwards restores the full tick budget.
     */
    private var mIsInBackground = false
    private var mBackgroundTriggerCode: Int? = null
    /**
     * Stamped by onForeground with the time the app came back.
     */
    private var mBackToAppTimestamp: Long? = null
    private var mDispatchTransNo: String? = null // 调度接口的订单号
    // 是否正在重试调度游戏（使用cloudPass登录）
    var mIsRetryDispatchGameWithCloudPass = false
    // 重试loading
    var mRetryLoadingDialog: LoadingDialog? = null
    /**
     * Lazily built window of GOOD/BAD points for the rank-based tip. It is set to null on reset so
     * the next session builds it again.
     */
    private var mBadNetworkQueue: PointCheckQueue? = null
    /**
     * Window for the frame-gap tip of checkBadNetworkV2. It is kept apart from mBadNetworkQueue so
     * each check counts only its own points.
     */
    private var mBadNetworkQueueV2: PointCheckQueue? = null
    private var mBadNetworkQueueV2Count = 0 // 记录点的次数，不超过10次时不记录点
    /**
     * Window length for both bad-network queues, read from config (180 by default). Each check
     * rejects a value outside 1..600.
     */
    private var mBadNetworkQueueLength  = Box.getInt("length_point_queue", 180)
    /**
     * Throttle for the rank-based tip. Each shown tip is enqueued with its time, and canShowTip
     * decides whether another may show.
     */
    private var mBadNetworkTipQueue: BadNetworkTipQueue = BadNetworkTipQueue()
    private var mBadNetworkTipQueueV2: BadNetworkTipQueue = BadNetworkTipQueue()
    /**
     * Share of points passed to shouldTip for both bad-network queues. Each check rejects a value
     * outside 0..1.
     */
    private var mBadNetworkRatio    = Box.getFloat("ratio_show_bad_network_tip", 0.6f)
    private var mEnableBadNetworkTip = Box.getBoolean("enable_bad_network_tip", false)
    var mEnableSuperResolution = false
    /**
     * Web views that the game has loaded but not yet shown. A "show" call moves the matching entry
     * onto mWebViewStack.
     */
    private var mWebViewLoaded: MutableList<WebViewInfo> = mutableListOf()
    /**
     * Web views on screen, in show order. The top entry decides whether dialogs are deferred, and
     * sendMsgToGame pops it on the page-close message.
     */
    private var mWebViewStack: Stack<WebViewInfo> = Stack()
    /**
     * A dialog call that was put off while a non-fullscreen web view was on top. sendMsgToGame
     * runs it once the stack is empty or its top is fullscreen, then resets it to an empty block.
     */
    var mShowDialogBlock:Function0<Unit> = {}
    /**
     * Stream view whose focus interceptGamepadKeyEvent turns off once gamepad input arrives.
     */
    var surfaceView: FrameLayout? = null
    /**
     * Window for checkBadPerformance. It is set to null when the bad-performance tip setting is
     * off, so switching the setting on starts from an empty window.
     */
    private var mBadPerformanceQueue: PointCheckQueue? = null
    private var mBadPerformanceTipQueue: BadNetworkTipQueue = BadNetworkTipQueue()

    /**
     * Name of the page whose finish started a config-driven game keep-alive. Closing that page
     * cancels it.
     */
    var mGameEventKeepAliveWebViewName: String = ""
    /**
     * Indices of the voice-level calls that handleOnGameData leaves out of the step log. It is a
     * synchronized set, and reset clears it in place.
     */
    private var mGameDataReportFilterSet: MutableSet<Long> =
        Collections.synchronizedSet(mutableSetOf())
    // 保活和游戏保活策略
    private var mMaxKeepAliveCount: Int = 5
    /**
     * Remaining ticks of the game keep-alive timer. keepGameAlive sets it, and each tick
     * decrements it.
     */
    private var mMaxGameKeepAliveCount: Int = 15
    /**
     * A fresh ReconnectManager is built at each init. retryDispatch cancels its reconnect when one
     * is running.
     */
    private var mReconnectManager: ReconnectManager? = null

    /**
     * Decides whether the bad-network action may offer lower quality. When the bitrate list is
     * empty, or holds a single item that is already selected, the answer rests on frame rate: true
     * when the last chosen fps differs from the lowest fps, each read as 60 when unset or not
     * positive. Example: last 60 and lowest 30 gives true, and both unset gives 60 == 60, which is
     * false. Any other bitrate list returns true.
     */
    private fun badNetworkTipCanReduceImageQuality(): Boolean {
        val runtimeDirector = m__m
        // When the companion's m__m director is set and claims this method's key, the call and any
        // result go to the director and the body below is skipped. The same guard opens most
        // methods in this class.
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 85)) {
            return runtimeDirector.invocationDispatch(
                "6983c11c",
                85,
                this,
                *EmptyArgs.EMPTY
            ) as Boolean
        }
        // singleOrNull is non-null only for a one-element list, so two or more items skip this
        // block and end in true.
        if (ZennoRioConfig.getBitrateItems().isEmpty() || ZennoRioConfig.getBitrateItems().singleOrNull()?.selected == true) {
            val lastSelectFps = SettingsStore.getInt(getActivity(), "mihoyo_app_last_select_fps")
            return (lastSelectFps.takeIf { it > 0 } ?: 60) != (SettingsStore.getInt(
                getActivity(),
                "mihoyo_app_lowest_fps"
            ).takeIf { it > 0 } ?: 60)
        }
        return true
    }

    /**
     * Feeds one stats sample into the rank-based bad-network window and posts the tip when the
     * window reports enough BAD points. onNetState calls it for every sample, before the V2 and
     * performance checks.
     */
    private fun checkBadNetwork(statsRecord: NetStats) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 80)) {
            runtimeDirector.invocationDispatch("6983c11c", 80, this, statsRecord)
            return
        }
        // 总开关
        if(!this.mEnableBadNetworkTip) { return }
        // The length and ratio are checked on every call, so a sample with bad config values is
        // dropped before any queue exists.
        mBadNetworkQueueLength.let { length ->
            if (length <= 0 || length > 600 || mBadNetworkRatio < 0f || mBadNetworkRatio > 1f) {
                // 数值不合法时忽略记录
                return
            }
            // The window is built once with the length current at that moment. A later change to
            // mBadNetworkQueueLength takes effect only after resetMemberVariable drops the queue.
            val queue = mBadNetworkQueue ?: PointCheckQueue(length, "BAD_NETWORK").also {
                mBadNetworkQueue = it
            }
            // Example: rank 3 or higher adds a BAD point, and rank 2 adds a GOOD one.
            val point = if (statsRecord.rank >= 3) {
                PointCheckQueue.PointHandle.BAD
            } else {
                PointCheckQueue.PointHandle.GOOD
            }
            queue.add(point)
            // The window is cleared as soon as its ratio check passes, so the points that passed
            // are not counted toward another tip. The tip queue then decides whether a tip may
            // show now.
            if (queue.shouldTip(mBadNetworkRatio)) {
                queue.clear()
                if (mBadNetworkTipQueue.canShowTip()) {
                    mBadNetworkTipQueue.enqueue(System.currentTimeMillis())
                    // Without a view model nothing is posted, but the window was still cleared and
                    // the tip time recorded.
                    mMainViewModel?.tipData?.postValue(
                        getBadNetworkNoticeInfo()
                    )
                }
            }
        }
    }

    /**
     * Second bad-network check, based on how far decoding and display fall behind the server frame
     * rate. It shares the length and ratio of checkBadNetwork but has its own window and tip
     * throttle. Unlike checkBadNetwork, it does not consult mEnableBadNetworkTip.
     */
    private fun checkBadNetworkV2(statsRecord: NetStats) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 81)) {
            runtimeDirector.invocationDispatch("6983c11c", 81, this, statsRecord)
            return
        }
        mBadNetworkQueueLength.let { length ->
            if (length <= 0 || length > 600 || mBadNetworkRatio < 0f || mBadNetworkRatio > 1f) {
                // 数值不合法时忽略记录
                return
            }
            // The counter stops at 20 so it cannot grow without bound. Because samples return
            // while it is 10 or less, points start at the 11th sample of a session.
            // resetMemberVariable sets it back to 0.
            if (mBadNetworkQueueV2Count < 20) {
                mBadNetworkQueueV2Count ++
            }
            Logger.log("checkBadNetworkV2: mBadNetworkQueueV2Count = $mBadNetworkQueueV2Count")
            if (mBadNetworkQueueV2Count <= 10) {
                return
            }
            val queue = mBadNetworkQueueV2 ?: PointCheckQueue(length, "BAD_NETWORK").also {
                mBadNetworkQueueV2 = it
            }
            // A GOOD point needs both gaps small: serverFps - decodingFps at most 5, and serverFps
            // - clientFps at most 7. Example: server 60, decode 56 and client 52 give gaps 4 and
            // 8, so the point is BAD.
            queue.add(
                if (statsRecord.serverFps - statsRecord.decodingFps <= 5 &&
                    statsRecord.serverFps - statsRecord.clientFps <= 7
                ) {
                    Logger.log("checkBadNetworkV2: add GOOD point")
                    PointCheckQueue.PointHandle.GOOD
                } else {
                    Logger.log("checkBadNetworkV2: add BAD point")
                    PointCheckQueue.PointHandle.BAD
                }
            )
            if (queue.shouldTip(mBadNetworkRatio)) {
                queue.clear()
                if (mBadNetworkTipQueueV2.canShowTip()) {
                    mBadNetworkTipQueueV2.enqueue(System.currentTimeMillis())
                    mMainViewModel?.tipData?.postValue(
                        getBadNetworkNoticeInfoV2()
                    )
                }
            }
        }
    }

    /**
     * Tracks whether the client renders far below the server while super resolution is on, and
     * offers the bitrate tip. It runs only with super resolution enabled and with the stored
     * bad-performance tip setting on.
     */
    private fun checkBadPerformance(statsRecord: NetStats) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 84)) {
            runtimeDirector.invocationDispatch("6983c11c", 84, this, statsRecord)
            return
        }
        if (!Box.getBoolean("enable_bad_fps_tip", true)) { return }
        if (!mEnableSuperResolution) { return }
        if (!SPUtils.getSharedPreferences().getBoolean(CloudConstants.getBadPerformanceTipKey(), false)) {
            // Dropping the window when the setting is off means stale points never carry over once
            // the player switches it back on.
            mBadPerformanceQueue = null
            return
        }
        val enable = Box.getBoolean("enable_bad_fps_tip", true)
        if (!enable) { return }
        // The window length comes from "fps_length_point_queue". A value outside 1..600 becomes
        // 60, and the length stays fixed for the life of the window.
        val queue = mBadPerformanceQueue ?: PointCheckQueue(
            Box.getInt("fps_length_point_queue", 60).takeIf { it in 1..600 } ?: 60,
            "BAD_PERFORMANCE"
        ).also { mBadPerformanceQueue = it }
        // The threshold must lie strictly between 0 and 1, otherwise 0.15 is used.
        val badPointRatio = Box.getFloat("fps_bad_point_threshold", 0.15f)
            .takeIf { it > 0f && it < 1f } ?: 0.15f
        Logger.log("BAD_PERFORMANCE check,  (${statsRecord.serverFps}) - (${statsRecord.clientFps}) > (${statsRecord.serverFps} * $badPointRatio) ?")
        // Example with threshold 0.15: server 60 and client 50 give 10 > 9, so BAD; client 52
        // gives 8 > 9, which is false, so GOOD.
        if (statsRecord.serverFps - statsRecord.clientFps > statsRecord.serverFps * badPointRatio) {
            queue.add(PointCheckQueue.PointHandle.BAD)
        } else {
            queue.add(PointCheckQueue.PointHandle.GOOD)
        }
        // The tip ratio accepts 0..1 inclusive and falls back to 0.8.
        val ratio = Box.getFloat("ratio_show_bad_fps_tip", 0.8f)
            .takeIf {
                it >= 0f && it <= 1f
            } ?: 0.8f
        if (queue.shouldTip(ratio)) {
            queue.clear()
            if (mBadPerformanceTipQueue.canShowTip()) {
                mBadPerformanceTipQueue.enqueue(System.currentTimeMillis())

                // The tip's button action is an empty lambda, so the button only shows the bitrate
                // text.
                mMainViewModel?.tipData?.postValue(
                    MainActivity.ToastConfig(
                        LocaleManager.getText("tip_render_performence_insufficient"),
                        LocaleManager.getText("game_change_bitrate"),
                        { },
                        durationMs = 7,
                        onDismiss = null,
                        style = 14
                    )
                )
            }
        }
    }

    fun changeFloatViewIconState() {
        // Does nothing when the gamepad style switch is off.
        if (!getMfloatBallGamePadStyleEnable()) return
        // The redirect check sits inside the UI-thread block. A redirected call therefore also
        // runs on the UI thread, and nothing at all runs when there is no activity.
        getActivity()?.runOnUiThread {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 135)) {
                runtimeDirector.invocationDispatch("6983c11c", 135, null, *EmptyArgs.EMPTY)
                return@runOnUiThread
            }
            FloatViewManager.instance.refreshIcon()
        }
    }

    /**
     * Picks the duration handed to keepGameAlive. A debug-panel value overrides defaultTime, which
     * overrides the "keep_alive_duration" config, and anything outside 1..60 becomes 15. Example:
     * defaultTime 90 gives 15, and null with a config of 20 gives 20. handleOnGameData also
     * multiplies the result by 60 for tracking.
     */
    private fun getGameKeepAliveTime(defaultTime: Int? = null): Int {
        var time = defaultTime
        if (AppUtils.isDebugPanelEnabled()) {
            if (DebugConfig.keepAliveDuration.isNotEmpty()) {
                time = DebugConfig.keepAliveDuration.toInt()
            }
        }

        val duration =
            time ?: Box.getInt("keep_alive_duration", DEFAULT_KEEP_ALIVE_DURATION)
        if (duration !in 1..60) {
            return DEFAULT_KEEP_ALIVE_DURATION
        }
        return duration
    }

    private fun checkBadPerformanceTask() {
        FloatViewManager.instance.showFloatDialog(2)
    }

    /**
     * Starts a game keep-alive when a finished page matches the "game_event_keep_alive_config"
     * JSON object. Each key is tested as a substring of sdkfun, in map order. The first match with
     * a numeric value starts keepGameAlive with that value as is, without the 1..60 check of
     * getGameKeepAliveTime, and records the page name so its close can cancel it. Example: a
     * config of {"event_a": 30} and data containing "event_a" give keepGameAlive(false, 30).
     */
    private fun checkGameEventWebViewKeepAlive(webViewName: String, sdkfun: String) {
        val config = Box.getString("game_event_keep_alive_config", "")
        Logger.log("checkGameEventWebViewKeepAlive: $config")

        if (config.isNullOrEmpty()) {
            return
        }
        try {
            JsonUtils.fromJsonMap<Any>(config)?.forEach { (key, value) ->
                if (sdkfun.contains(key)) {
                    val time = value as? Number
                    time?.let {
                        Logger.log("checkGameEventWebViewKeepAlive: call keepGameAlive")
                        mGameEventKeepAliveWebViewName = webViewName
                        keepGameAlive(false, it.toInt())
                    }
                    // The method returns at the first matching key even when its value is not a
                    // number, so later keys are not tried.
                    return
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun debugKeepAliveCanceled() {
        Logger.log("debugKeepAlive has been canceled")
    }

    // Blacklisted calls are reported by name only, without their payload
    private fun filterPipeData(entity: GameDataEntity, data: String): String {
        // Example: an entity.f of "cloud_set_data" is logged as just "cloud_set_data".
        if (KIBANA_BLACK_LIST_FUNC.contains(entity.f)) {
            return entity.f
        }
        // When entity.p does not parse into the nested form, the full data string is logged.
        val sdkEntity = JsonUtils.fromJson3(entity.p, GameDataEntity.SdkPEntity::class.java) ?: return data
        if (KIBANA_BLACK_LIST_SDK_FUN.contains(sdkEntity.f)) {
            // Example: a nested call "login_enter_game" is logged as entity.f followed by " ,
            // login_enter_game".
            return entity.f + " , " + sdkEntity.f
        }
        return data
    }

    private fun goToSettingAction(baseSdkHolder: BaseSdkHolder) {
        // Posts the same (true, 1) settings event as the low-data-mode button in
        // getBadNetworkNoticeInfo.
        baseSdkHolder.mMainViewModel?.openSettingEvent?.postValue(true to 1)
    }

    private fun gamepadShortcutKeyAction(baseSdkHolder: BaseSdkHolder) {
        // Toggles the floating panel: dismisses it when its click view is up, otherwise opens
        // float dialog 3.
        if (baseSdkHolder.isFloatClickViewShow()) {
            FloatViewManager.instance.dismissFloatView()
        } else {
            FloatViewManager.instance.showFloatDialog(3)
        }
    }

    private fun badNetworkReduceQualityAction(baseSdkHolder: BaseSdkHolder) {
        // Float dialog 1 opens only when badNetworkTipCanReduceImageQuality allows it, so nothing
        // happens otherwise.
        if (baseSdkHolder.badNetworkTipCanReduceImageQuality()) {
            FloatViewManager.instance.showFloatDialog(1)
        }
    }

    /**
     * Builds the rank-based bad-network tip. The text, button and action depend on low-data mode,
     * which counts as off (mode 3) when the view model or its value is missing. The network type
     * only picks the red Wi-Fi or mobile icon.
     */
    private fun getBadNetworkNoticeInfo(): MainActivity.ToastConfig {
        val isWifi = NetworkMonitor.getNetworkType(AppUtils.getApplication()) == NetworkMonitor.NET_TYPE_WIFI
        val mode = mMainViewModel?.lowDataModeState?.value?.second ?: 3
        val lowDataModeOff = mode == 3
        val gap = ScreenUtils2.dpToPx(24)

        // The two leading spaces give the icon span at 0..1 a character to sit on ahead of the
        // localized text.
        val msg = "  ${
            LocaleManager.getText(
                if (lowDataModeOff) "notice_bad_network_low_data_mode_off" else "notice_bad_network_low_data_mode_on"
            )
        }"
        val noticeSpannableString = SpannableStringBuilder(msg)
        getActivity()?.let {
            val icon = ContextCompat.getDrawable(
                it,
                if (isWifi) R.drawable.net_wifi_red else R.drawable.net_mobile_red
            )
            icon?.let { drawable ->
                val scaleIcon = drawable.apply {
                    // Without explicit bounds a Drawable has zero size and would not show in the
                    // span, so it is sized to a 24dp square. With no activity the tip carries text
                    // only.
                    setBounds(0, 0, gap, gap)
                }
                noticeSpannableString.setSpan(DrawableRefSpan(scaleIcon), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val buttonText = if (lowDataModeOff) {
            LocaleManager.getText("notice_low_data_mode_button_title")
        } else {
            LocaleManager.getText("common_i_know")
        }
        // Only with low-data mode off does the button open the settings event. With it on, the
        // button just acknowledges and has no action.
        val action: (() -> Unit)? = if (lowDataModeOff) {
            {
                mMainViewModel?.openSettingEvent?.postValue(true to 1)
            }
        } else {
            null
        }
        // Wraps the action as a Runnable for ToastConfig, and a null action stays null.
        val runnable = action?.let { block -> Runnable { block() } }
        return MainActivity.ToastConfig(
            noticeSpannableString,
            buttonText,
            runnable,
            7L,
            onDismiss = null,
            style = if (lowDataModeOff) 5 else 9
        )
    }

    /**
     * Builds the frame-gap tip of checkBadNetworkV2: fixed text, a 16dp warning icon set on the
     * first leading space, and a button that posts the settings event through goToSettingAction.
     */
    private fun getBadNetworkNoticeInfoV2(): MainActivity.ToastConfig {
        val gap = ScreenUtils2.dpToPx(16)

        val msg = "  ${LocaleManager.getText("low_device_compatible_mode_toast")}"
        val noticeSpannableString = SpannableStringBuilder(msg)
        getActivity()?.let {
            val icon = ContextCompat.getDrawable(it, R.drawable.icon_badge_warning)
            icon?.let { drawable ->
                val scaleIcon = drawable.apply {
                    setBounds(0, 0, gap, gap)
                }
                noticeSpannableString.setSpan(DrawableRefSpan(scaleIcon), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        val buttonText = LocaleManager.getText("go_to_setting")
        return MainActivity.ToastConfig(
            noticeSpannableString,
            buttonText,
            Runnable {
                goToSettingAction(this)
            },
            7L,
            onDismiss = null,
            style = 24
        )
    }

    /**
     * Returns the text of the first clipboard item, or "" when there is no activity, clipboard
     * service, clip or text.
     */
    private fun getClipboardText(): String {
        val manager = getActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        return manager?.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
    }

    /**
     * @Description: 拦截游戏数据
     * @param data 游戏数据
     * @return Boolean
     */
    private fun interceptGameData(data: GameDataEntity, activity: Activity): Boolean {
        val msgType = data.f
        Logger.log("interceptGameData:$data")
        when (msgType) {
            "invoke", "invoke_return", "webview" -> {
                return false
            }
            "cloud_set_data" -> {
                // 云游戏内容存储
                val dataMap = JsonUtils.fromJsonMap<Any>(
                    data.p
                ) ?: return true
                // Each entry is saved as a file named by its key, holding the bytes of the value's
                // string form. Null values are skipped, and a p that does not parse consumes the
                // message without saving anything.
                for ((key, value) in dataMap.entries) {
                    value?.let {
                        GameLocalFileUtils.saveFile(AppHolder.application, key.toString(), it.toString().toByteArray())
                    }

                }
                return true
            }
            "cloud_get_data" -> {
                // "account_id" is answered directly from the login user id. The "data" value is
                // itself a JSON string nested inside the JSON reply.
                if (data.p.equals("account_id")) {
                    val res = AndroidDataEntity()
                    res.f = "on_get_invoke_response"
                    res.p = JsonUtils.toJson(
                        mapOf(
                            "index" to data.i,
                            "data" to JsonUtils.toJson(
                                mapOf(
                                    "account_id" to
                                            LoginManager2.getUserId()
                                )
                            )
                        )
                    )
                    sendToGame(JsonUtils.toJson(res))
                } else {
                    // Any other key is read from the file of that name, and the reply is sent from
                    // readFile's callback. This branch returns true without waiting for that
                    // reply.
                    GameLocalFileUtils.readFile(AppHolder.application, data.p) { bytes ->
                        val res = AndroidDataEntity()
                        res.f = "on_get_invoke_response"
                        res.p = JsonUtils.toJson(
                            mapOf(
                                "index" to data.i,
                                "data" to String(bytes)
                            )
                        )
                        sendToGame(JsonUtils.toJson(res))
                    }
                }
                return true
            }
            "pet_test" -> {
                // Echoes p back under the request's index.
                val res = AndroidDataEntity()
                res.f = "on_get_invoke_response"
                res.p = JsonUtils.toJson(mapOf("index" to data.i, "data" to data.p))
                sendToGame(JsonUtils.toJson(res))
                return true
            }
            "cloud_transmit_data" -> {
                val dataMap = JsonUtils.fromJsonMap<Any>(
                    data.p
                ) ?: return true
                // For "game_need_patch", close only dismisses the dialog. Confirm asks the view
                // model for the "game_need_patch" action and finishes the activity in its
                // callback.
                if (dataMap.containsKey("message_type") && dataMap["message_type"] == "game_need_patch") {
                    val dialog = MessageRemarkDialog(activity)
                    with(dialog) {
                        title = LocaleManager.getText("dialog_game_need_patch_title")
                        message = LocaleManager.getText("dialog_game_need_patch_message")
                        confirmText = LocaleManager.getText("dialog_game_need_patch_confirm")
                        cancelText = LocaleManager.getText("dialog_game_need_patch_cancel")
                        setCanceledOnTouchOutside(true)
                        onClose = {
                            dialog.dismiss()
                        }
                        onConfirm = {
                            mMainViewModel?.requestAction("game_need_patch") {
                                this@BaseSdkHolder.getActivity()?.finish()
                            }
                        }
                        setCancelable(false)
                        show()
                    }
                    return true
                } else if (dataMap.containsKey("message_type") && dataMap["message_type"] == "rich_tap_switch" && dataMap.containsKey(
                        "data"
                    )
                ) {
                    // richTap控制
                    val richTapData =
                        JsonUtils.fromJsonMap<Any>(
                            dataMap["data"].toString()
                        )
                    // Unparseable "data" is consumed without effect, and intensities other than
                    // Disable, Weak and Strong are ignored. Either way the branch ends in the
                    // final return true.
                    if (richTapData == null) {
                        return true
                    }
                    Logger.log("TRANSMIT_DATA richTapData: intensity = ${richTapData["intensity"]}")
                    when (richTapData["intensity"]) {
                        "Disable" -> {
                            RichTapManager.vibrate(RichTapManager.VibrationType.VibrationTypeClose)
                        }
                        "Weak" -> {
                            RichTapManager.vibrate(RichTapManager.VibrationType.VibrationTypeWeak)
                        }
                        "Strong" -> {
                            RichTapManager.vibrate(RichTapManager.VibrationType.VibrationTypeStrong)
                        }
                    }
                } else if (dataMap.containsKey("data") &&
                    dataMap.containsKey("name") &&
                    dataMap.containsKey("part") &&
                    dataMap.containsKey("total")
                ) {
                    // 保存游戏分片发送的图片数据
                    H5LogReporter.getInstance().reportStep(
                        providerName(),
                        mutableMapOf<String, Any>(),
                        ObrevoStep.GAME_SEND_MSG_TO_APP,
                        "saveImageData:name:${dataMap["name"]}," +
                                "part:${dataMap["part"]},total:${dataMap["total"]},index:${data.i}"
                    )
                    var start = System.currentTimeMillis()
                    var end = 0L
                    getActivity()?.let {
                        // Of the three callbacks, only onSaved does anything: it logs the time
                        // between receipt and save.
                        ChunkedFileCache.getInstance().saveChunk(
                            it.applicationContext,
                            dataMap["name"].toString(),
                            dataMap["data"].toString(),
                            dataMap["part"].toString().toDouble().toInt(),
                            dataMap["total"].toString().toDouble().toInt(),
                            object : ChunkedFileCache.ChunkCallback {
                                override fun onStart(fileName: String) {
                                }

                                override fun onFinished(success: Boolean, fileName: String, length: Long) {
                                }

                                override fun onSaved(success: Boolean, fileName: String, length: Long) {
                                    end = System.currentTimeMillis()
                                    Logger.log("${providerName()} saveImageData cost: ${end - start}")
                                }
                            }
                        )
                    }
                    // The part number is acknowledged right away, without waiting for the save,
                    // and also when no activity was available to save with.
                    val res = AndroidDataEntity()
                    res.f = "on_get_invoke_response"
                    res.p = JsonUtils.toJson(
                        mapOf(
                            "index" to data.i,
                            "data" to dataMap["part"].toString().toDouble().toInt().toString()
                        )
                    )
                    sendToGame(JsonUtils.toJson(res))
                    return true
                } else {
                    // A transmit message that matches none of the shapes is only logged, and
                    // return true still consumes it.
                    Logger.debug("cloud_transmit_data , and params is empty," + data.p)
                }
                return true
            }
            "cloud_get_clipboard_data" -> {
                // Replies with ret 0, the requested key taken from p, and the current clipboard
                // text, nested as a JSON string.
                val res = AndroidDataEntity()
                res.f = "on_get_invoke_response"

                val result = JsonUtils.toJson(
                    mapOf(
                        "index" to data.i,
                        "data" to JsonUtils.toJson(
                            mapOf(
                                "ret" to 0,
                                "key" to data.p,
                                "content" to getClipboardText()
                            )
                        )
                    )
                )
                res.p = result
                // With the debug panel on, a positive clipboardDelay in milliseconds holds the
                // reply back on the main handler.
                if (AppUtils.isDebugPanelEnabled(AppHolder.application)) {
                    val delay = DebugConfig.clipboardDelay
                    if (delay > 0) {
                        AppUtils.getMainHandler().postDelayed({
                            sendToGame(JsonUtils.toJson(res))
                        }, delay)
                        return true
                    }
                }
                sendToGame(JsonUtils.toJson(res))
                return true
            }
        }

        // Any other data.f returns false and continues in handleOnGameData.
        return false
    }

    /**
     * @Description: 游戏保活
     */
    private fun keepGameAlive(isCancel: Boolean, keepAliveDuration: Int) {
        Logger.log("keepGameAlive: cancel = $isCancel, keepAliveDuration = $keepAliveDuration")
        if (isCancel) {
            gameKeepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
            Logger.log("Cancel keepGameAlive.")
            return
        }
        // 先停止上一个保活定时器
        gameKeepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
        // Example: duration 15 with mKeepAliveTime 5 gives 10. Ticks at 0, 60 … 600 s call
        // keepAliveForGame 11 times (count 10 down to 0), and the tick at 660 s sees -1 and
        // disposes. A duration of 5 or less starts nothing.
        mMaxGameKeepAliveCount = keepAliveDuration - mKeepAliveTime
        Logger.log("keepGameAlive: mMaxGameKeepAliveCount = $mMaxGameKeepAliveCount")
        if (mMaxGameKeepAliveCount <= 0) {
            Logger.log("keepGameAlive: mMaxGameKeepAliveCount <= 0, skip")
            return
        }
        gameKeepAliveTimer =
            Observable.interval(0L, 60L, TimeUnit.SECONDS, Schedulers.newThread())
                .doOnDispose {
                    Logger.log("keepAlive has been canceled")
                }.doOnNext {
                    if (mMaxGameKeepAliveCount < 0) {
                        Logger.log("Has arrived the max count of keepGameAlive")
                        gameKeepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
                        return@doOnNext
                    } else {
                        Logger.log("keepGameAlive doOnNext")
                        // Each tick counts one keep-alive in GameSessionInfo and hides the
                        // no-operation tip before using up a tick.
                        GameSessionInfo.incrementCount(1)
                        keepAliveForGame()
                        // 关闭状态
                        mMainViewModel?.noOperationTipData?.postValue(Pair(false,0))
                        mMaxGameKeepAliveCount--
                    }
                }.subscribe()
    }

    private fun onKeepGameAliveCanceled() {
        Logger.d(
            "keepGameAlive has been canceled",
        )
        GameSessionInfo.setKeepAliveState(0)
    }

    private fun invokeKeepGameAliveCallback(l: (Any?) -> Unit, p: Any?) {
        return l.invoke(p)
    }

    /**
     * The arity must match. A primitive parameter matches a boxed value of that primitive (Integer
     * to int), and any other parameter matches by isInstance. Example: a method (int, String)
     * matches [3, "a"] but not [3.0, "a"], because Double maps to double.
     */
    private fun paramsMatch(method: Method, params: List<Any>): Boolean {
        if (method.parameterTypes.size != params.size) return false
        for (i in params.indices) {
            val paramType = method.parameterTypes[i]
            val isMatched = if (paramType.isPrimitive) {
                params[i]::class.javaPrimitiveType == paramType
            } else {
                paramType.isInstance(params[i])
            }
            if (!isMatched) {
                return false
            }
        }
        return true
    }

    /**
     * Runs at the start of each init. The old view model is told that the game stopped and the
     * gamepad is off before the reference is dropped. Box values are read again so that config
     * changes apply to the new session. Timers are not touched here; exitGame cancels them.
     */
    private fun resetMemberVariable() {
        isStartGameScreenSuccess = false
        mMainViewModel?.setGameStarted(false)
        mMainViewModel?.gamepadEnabledLiveData?.value = false
        mMainViewModel = null
        mDispatchTransNo = null
        mEnableSuperResolution = false
        mReconnectManager = null
        // Restores the sentinel so a pay response from the previous session cannot match.
        lastLoginPayIndex = -999999
        mNoOperationTimekeeping = false
        mNoOperationTimekeepingStartTime = -1L
        mBackToAppTimestamp = null
        mBackgroundTriggerCode = null
        mIsRetryDispatchGameWithCloudPass = false
        mBadNetworkQueueLength = Box.getInt("length_point_queue", 180)
        mBadNetworkQueue = null
        mBadNetworkQueueV2 = null
        mBadNetworkQueueV2Count = 0
        mBadNetworkTipQueue = BadNetworkTipQueue()
        mBadNetworkTipQueueV2 = BadNetworkTipQueue()
        mBadNetworkRatio = Box.getFloat("ratio_show_bad_network_tip", 0.6f) // 用于弱网提示
        mEnableBadNetworkTip = Box.getBoolean("enable_bad_network_tip", false) // 用于控制是否要弱网提示
        mWebViewLoaded = mutableListOf()
        mWebViewStack = Stack()
        mShowDialogBlock = {}
        mBadPerformanceQueue = null
        mBadPerformanceTipQueue = BadNetworkTipQueue()
        isGamepadEnable = false
        configGamepadEnable = Box.getBoolean("enable_gamepad", false)
        mGameEventKeepAliveWebViewName = ""
        // The synchronized wrapper is kept, and only its contents are cleared.
        mGameDataReportFilterSet.clear()
        NetStateManager.reset()
    }

    /**
     *  重连
     */
    private fun retryDispatch(cloudPass: Boolean = false) {
        Logger.d("retryDispatch begin")
        // 防止重复触发
        if (mIsRetryDispatchGameWithCloudPass) {
            return
        }
        // 先关闭当前的session
        cloudSdkExitGame()
        // The activity check comes after the session was already closed. A finishing activity
        // therefore ends with no session and no retry, and the retry flag is set only past this
        // point.
        activity?.let {
            if (it.isFinishing || it.isDestroyed) {
                return
            }
            // A running reconnect is cancelled so that it does not compete with the new dispatch.
            if (mReconnectManager?.isReconnecting() == true) mReconnectManager?.cancelReconnect()
            mIsRetryDispatchGameWithCloudPass = true
            mMainViewModel?.reconnectEvent?.postValue(null)

            mRetryLoadingDialog = LoadingDialog(
                it,
                loadingText = LocaleManager.getText("playcard_ingame_redispatch_loading_title"),
            ).apply {
                show()
            }
            // Failure path: clears the retry flag, dismisses the loading dialog and finishes a
            // live activity. Only a cloudPass retry also posts RetryDispatchFailedEvent.
            val callback: () -> Unit = {
                Logger.d("retryDispatch: retryDispatch failure")
                mIsRetryDispatchGameWithCloudPass = false
                if (!it.isFinishing && !it.isDestroyed) {
                    mRetryLoadingDialog?.dismiss()
                    it.finish()
                    if (cloudPass) {
                        EventBus.post(RetryDispatchFailedEvent())
                    }
                }
            }
            // Without a saved dispatch request body, the retry fails at once.
            val body = GameSessionInfo.dispatchRequestBody ?: run {
                callback()
                return
            }
            // The response goes to RetryDispatchSubscriber and errors go to
            // RetryDispatchErrorHandler. The subscription is disposed when the activity is
            // destroyed.
            AppUtils.applySchedulers(
                RetrofitClient.getOrCreate(MatrixDispatchApi::class.java).obrevoDispatch(
                    request = body,
                ),
            ).subscribe(
                RetryDispatchSubscriber(
                    callback,
                    it,
                    this,
                ),
                RetryDispatchErrorHandler(callback),
            ).disposeOnDestroy(it)
        }
    }

    /**
     * combo退出
     */
    fun comboExit() {
        // On the HK/CN channel, web view animation is switched off first, undoing the switch that
        // onFirstFrame makes when animation is enabled.
        if (CloudConstants.isHkCnChannel()) {
            TorviNorManager.instance.invoke(
                "info_web_view_animation_enable",
                "false",
                -1,
            )
        }
        // ComboExitListener ignores both outcomes, so the state below is cleared whether or not
        // the combo exit succeeds.
        MHYCombo.accountModule()?.exitGame(ComboExitListener)
        ServiceLoader.getTorviNorHolder()?.clearDeferredDeeplink()
        CloudConstants.isComboLoggedIn = false
    }

    @Throws(Exception::class)
    fun debugGameData(decrypt: String) {
        if (AppUtils.isDebugPanelEnabled()) {
            val entity = JsonUtils.fromJson3(decrypt, GameDataEntity::class.java) ?: return
            handleOnGameData(entity, decrypt)
        }
    }

    /**
     * Debug-panel timer that calls keepAliveForGame at once and then every 30 s, with no tick
     * limit. A start while one is active only logs, and cancel disposes the active timer.
     */
    fun debugKeepAlive(canceled: Boolean) {
        if (AppUtils.isDebugPanelEnabled(activity)) {
            if (canceled) {
                debugKeepAliveTimerDisposable?.run {
                    if (!isDisposed) {
                        this
                    } else null
                }?.apply {
                    dispose()
                }
                Logger.d("Cancel debugKeepAlive.")
            } else {
                debugKeepAliveTimerDisposable?.run {
                    if (!isDisposed) {
                        this
                    } else null
                }?.apply {
                    Logger.d("debugKeepAlive has started.")
                } ?: run {
                    debugKeepAliveTimerDisposable =
                        Observable.interval(
                            0L,
                            30L,
                            TimeUnit.SECONDS,
                            Schedulers.newThread(),
                        ).doOnDispose {
                            debugKeepAliveCanceled()
                        }.doOnNext {
                            Logger.d("debugKeepAlive doOnNext")
                            keepAliveForGame()
                        }.subscribe()
                }
            }
        }
    }

    fun dialogCloseGameClick(
        type: Int,
        dialogCloseGameClickActionCode: Int,
        onConfirmClickBlock: () -> Unit = {}
    ) {
        // While a non-fullscreen web view is on top, the dialog is deferred into mShowDialogBlock
        // instead of shown. The replayed call passes the same onConfirmClickBlock.
        if (mWebViewStack.isNotEmpty() && !mWebViewStack.peek().isFullscreen) {
            // 暂存弹窗逻辑，此时不直接显示
            mShowDialogBlock = {
                dialogCloseGameClick(type, dialogCloseGameClickActionCode, onConfirmClickBlock)
            }
        } else {
            // createCloseGameDialog first sets onConfirm to a CloseGameListener. The assignment
            // below replaces it with ConfirmClickListener, which runs the caller's block,
            // dismisses the dialog and then exits through a CloseGameListener of its own. The
            // cancel button resumes play.
            getActivity()?.let {
                val commonDialog = createCloseGameDialog(
                    activity = it,
                    type = type,
                    confirmListener = CloseGameListener(
                        activity = it,
                        dialogCloseGameClickActionCode = dialogCloseGameClickActionCode,
                        type = type
                    )
                )
                commonDialog.onConfirm =
                    ConfirmClickListener(
                        activity = it,
                        dialogCloseGameClickActionCode = dialogCloseGameClickActionCode,
                        type = type,
                        commonDialog = commonDialog,
                        onConfirmClickBlock = onConfirmClickBlock
                    )
                commonDialog.show()
                mMainViewModel?.pages?.postValue(null)
            }
        }
    }

    /**
     * Tears down the session in order: running flags, an alert only for a non-zero errorCode, quit
     * tracking with the transaction number, the view model's session, both keep-alive timers, the
     * stored region, the SDK session, the combo observer, the combo account, and finally the
     * session identifiers and user info.
     */
    override fun exitGame(exitCode: Int, errorCode: Int) {
        Logger.log("exitGame")
        isStartGameScreenSuccess = false
        CloudConstants.setGameRunning(false)
        if (0 != errorCode) {
            H5LogReporter.getInstance().reportAlert(
                AlertSerial.GAME_EXCEPTION_ERROR,
                "游戏异常退出($errorCode)",
                errorCode
            )
        }
        // 退出游戏时也需打点exit动作
        TrackUtils.track(
            ActionType.QUIT_GAME, TrackExit(
                reason = exitCode,
                error_code = errorCode,
                transno = mDispatchTransNo ?: ""
            )
        )
        mMainViewModel?.clearSession()
        keepAlive(true)
        // With isCancel true the duration is not read, so 0 is only a placeholder argument.
        keepGameAlive(true, 0)
        mOpenGameKeepAliveBean = null
        // Clears the game region that a login_enter_game call stored.
        StringStore.setValue("")
        H5LogReporter.getInstance().reportStep(providerName(), mutableMapOf(), ObrevoStep.EXIT_GAME)
        // The streaming SDK's session ends with the game: its stream view and listener go.
        cloudSdkExitGame()
        TorviNorManager.instance.removeObserver(mComboResultObserver)
        comboExit()
        // 清除GameSessionInfo
        GameSessionInfo.setUserId("")
        GameSessionInfo.setGameId("")
        GameSessionInfo.setSessionId("")
        // The region is reset to "-" while the other identifiers are reset to empty strings.
        GameSessionInfo.setRegion("-")
        GameSessionInfo.setClientType("")
        ClientFlagUtil.setFlag("0")
        IPLocation.gIsAlert = false
        TrackHelper.updateUserInfo()
        RichTapManager.release()

    }

    open fun gameRichTap(richTapType: Int, richTapParam: String?) {
        RichTapManager.playEffect(richTapType, richTapParam)
    }

    /**
     * Handles the gamepad shortcut on the UI thread. It shows either the guide dialog, up to a
     * configured number of put-offs, or a toast. The put-off count and its time live in the
     * companion, so they are shared by every holder in the process.
     */
    fun gamepadShortcutKey() {
        getActivity()?.runOnUiThread {
            val activity = getActivity() ?: return@runOnUiThread
            val lastRefreshTime = gamepadLastRefreshTime

            // More than two hours after the last put-off, the count starts again from 0.
            if (System.currentTimeMillis() - lastRefreshTime > (2 * 60 * 60 * 1000)) {
                gamepadAskTimes = 0
            }

            val askTimes = gamepadAskTimes

            // Needs the gamepad style enabled. When the gamepad dialog config is on, it also needs
            // at least "click_gamepad_tips_interval" seconds (30 by default) since the last
            // prompt. Example: with the config on and the last prompt 10 s ago, nothing happens.
            if (getMfloatBallGamePadStyleEnable()
                && (!gamepadDialogConfigOn()
                        || (gamepadDialogConfigOn()
                        && System.currentTimeMillis() - lastGamepadToastTime > TimeUnit.SECONDS.toMillis(
                    Box.getInt("click_gamepad_tips_interval", 30).toLong()
                )))
            ) {
                lastGamepadToastTime = System.currentTimeMillis()

                // The guide dialog shows only with the gamepad enabled in config, the dialog
                // config on, and fewer than "profile_guide_dialog_max" put-offs (3 by default).
                // Every other case falls to the toast.
                if (configGamepadEnable && gamepadDialogConfigOn() && askTimes < Box.getInt("profile_guide_dialog_max", 3)
                ) {
                    if (firstUseGamepadDialog?.isShowing() != true) {
                        // The dialog is built once and re-shown afterwards. Its cancel raises the
                        // count from the askTimes captured when this prompt started, and stamps
                        // the time.
                        if (firstUseGamepadDialog == null) {
                            firstUseGamepadDialog =
                                GamepadDialog.show(
                                    activity,
                                    "试试手柄特色体验吧！!!",
                                    true,
                                    "去设置",
                                    "稍后设置",
                                    onCancel = {
                                        gamepadAskTimes = askTimes + 1

                                        gamepadLastRefreshTime = System.currentTimeMillis()
                                    },
                                    onConfirm = {
                                        FloatViewManager.instance.showFloatDialog(3)
                                    }
                                )
                        } else {
                            firstUseGamepadDialog?.show(activity)
                        }
                    }
                } else {
                    AppUtils.showToast("使用游戏手柄，体验手柄特色哦~")
                }
            }
        }
    }

    /**
     * Returns the keep-alive time that keepGameAlive subtracts, caching it in mKeepAliveTime. A
     * debug-panel value wins. Otherwise the value at "android"."default" in "keep_alive_config" is
     * kept when in 1..30 and replaced by 5 when not. Example: 45 gives 5, and 8 gives 8. A missing
     * or malformed config leaves the previous value.
     */
    fun getBoxKeepAliveTime(): Int {
        if (AppUtils.isDebugPanelEnabled()) {
            if (DebugConfig.keepAliveTime.isNotEmpty()) {
                mKeepAliveTime = DebugConfig.keepAliveTime.toInt()
                Logger.log("getBoxKeepAliveTime debug : mKeepAliveTime = $mKeepAliveTime")
                return mKeepAliveTime
            }
        }
        try {
            val jsonStr = Box.getString("keep_alive_config", "")
            val configKeepAliveTime =
                JSONObject(jsonStr).getJSONObject("android").getInt("default")
            // 配置值不在1到30之间时使用默认值5
            mKeepAliveTime = if (configKeepAliveTime in 1..30) {
                configKeepAliveTime
            } else {
                5
            }
            Logger.log(
                "getBoxKeepAliveTime: configKeepAliveTime = ${configKeepAliveTime}, mKeepAliveTime = $mKeepAliveTime"
            )
        } catch (e: Exception) {
            Logger.log("getBoxKeepAliveTime error: mKeepAliveTime = $mKeepAliveTime")
        }
        return mKeepAliveTime
    }

    override fun getCloudSdkPatchDialogConfig(): PatchDialogConfig? {
        // No patch dialog config is offered here, and the result is null.
        return null
    }

    fun getMfloatBallGamePadStyleEnable(): Boolean {
        // True only when mGamepadType is the one GamepadType value tested here.
        return mGamepadType == GamepadType.LOGITECH && "hk4e_cn".contains("hk4e")
    }

    fun getActivity(): AppCompatActivity? {
        // Goes through the view model, so it returns null before init and after
        // resetMemberVariable clears mMainViewModel.
        return mMainViewModel?.currentActivity()
    }

    /**
     * Java callers see this property as currentActivity().
     */
    val activity: AppCompatActivity?
        @JvmName("currentActivity") get() = getActivity()

    /**
     * 长时间无操作
     */
    fun handleLongTimeNoOperation(type: Int, show: Boolean) {
        mNoOperationTimekeeping = false
        TrackUtils.track(
            actionType = ActionType.PLAYER_NO_ACTION_END,
            body = TrackPlayerNoActionEnd(
                dispatchTransNo = mDispatchTransNo ?: "",
                totalTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mNoOperationTimekeepingStartTime),
                closeGameTime = 300,
                whether_pull_up = 1
            )
        )
        if (show) {
            // The block runs only when the player confirms closing, and then tracks the knock-out
            // with the quiet time so far.
            dialogCloseGameClick(type, 8, {
                TrackUtils.track(
                    actionType = ActionType.PLAYER_NO_ACTION_OUT_KNOCK_WINDOW,
                    body = TrackPlayerNoActionOutKnockWindow(
                        dispatchTransNo = mDispatchTransNo ?: "",
                        totalTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mNoOperationTimekeepingStartTime),
                        closeGameTime = 300
                    )
                )
            })
        }
    }

    /**
     * Receive data from game, notification or invoke from SDK
     */
    fun handleOnGameData(entity: GameDataEntity, decrypt: String) {
        val activity = getActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val sdkPEntity = JsonUtils.fromJson3(entity.p, GameDataEntity.SdkPEntity::class.java)
        // These three voice-level calls are not logged. Their index goes into
        // mGameDataReportFilterSet instead.
        if (sdkPEntity?.f == "vox_get_send_audio_stream_level" || sdkPEntity?.f == "vox_get_recv_audio_stream_level" || sdkPEntity?.f == "vox_update_self_position") {
            mGameDataReportFilterSet.add(entity.i.toLong())
        } else {
            Logger.d("handleOnGameData: $decrypt")
            H5LogReporter.getInstance().reportStep(
                this.providerName(),
                mutableMapOf(),
                ObrevoStep.GAME_SEND_MSG_TO_APP,
                filterPipeData(entity, decrypt)
            )
        }

        // Interception comes after logging, so intercepted messages are still reported.
        if (interceptGameData(entity, activity)) {
            return
        }

        if (TextUtils.equals("webview", entity.f)) {
            // Parse key-value to Webview
            val sdkDataMap = JsonUtils.fromJsonMap<Any>(sdkPEntity?.p)
            // 构造一个动态方法的参数
            val argsClass = mutableListOf<Class<out Any>>()
            val args = mutableListOf<Any>()
            // 如果是init, 把参数添加上
            if (sdkPEntity?.f == "init") {
                argsClass.add(Activity::class.java)
                args.add(activity)
            }

            // Records the page for a later "show". It counts as fullscreen when the url's "mode"
            // or "win_mode" query value is "fullscreen", and a url that fails to parse counts as
            // not fullscreen.
            if (sdkPEntity?.f == "load") {
                sdkPEntity.apply {
                    val jsonObject = JSONObject(p)
                    val url = jsonObject.getString("url")
                    val name = jsonObject.getString("name")

                    val isFullscreen = try {
                        val uri = Uri.parse(url)
                        val mode = uri.getQueryParameter("mode") ?: ""
                        val winMode = uri.getQueryParameter("win_mode") ?: ""
                        mode == "fullscreen" || winMode == "fullscreen"
                    } catch (ignore: Exception) {
                        false
                    }

                    // Record loaded webview
                    mWebViewLoaded.add(WebViewInfo(name, url, isFullscreen))
                }
            }

            // Showing a page starts the 60-second keepAlive (a no-op if already running) and moves
            // the page from the loaded list to the top of the stack. sendMsgToGame pops it again
            // on close.
            if (sdkPEntity?.f == "show") {
                Logger.d("call webview show , should keepAlive for game")
                keepAlive(false)
                sdkPEntity.apply {
                    val jsonObject = JSONObject(p)
                    val name = jsonObject.getString("name") ?: ""

                    mWebViewLoaded.find { it.name == name }?.let {
                        // Remove from the open open-list
                        mWebViewLoaded.remove(it)
                        // Push in web-stack
                        mWebViewStack.push(it)
                    }
                    // Error data from game: the WebView was never loaded
                    ?: Logger.d("Show un-loaded WebView. Shouldn't happen")

                }
            }
            // Map values are appended in map order. A null value ends handleOnGameData with no
            // call and no reply.
            sdkDataMap?.let { objMap ->
                for (objectEntry in objMap.entries) {
                    val eachParam = objectEntry.value ?: return

                    // 在传输过程中，整数会因为类型判断错误变成浮点
                    // 方法签名对不上，导致找不到方法
                    // 故特判一下，若是浮点，强转一下
                    val params = if (eachParam is Double) {
                        eachParam.toInt()
                    } else {
                        eachParam
                    }

                    // Boxed values become primitive classes, for example Integer to int and
                    // Boolean to boolean, so they match primitive method parameters. A String
                    // keeps its own class.
                    val paramType = params.javaClass.kotlin.javaPrimitiveType ?: params.javaClass

                    argsClass.add(paramType)
                    args.add(params)
                }
            }
            // 游戏传入的是pre_load，实际方法为preload
            if (sdkPEntity?.f == "pre_load") {
                sdkPEntity.f = "preload"
            }

            // The exact lookup uses the camel-cased name and the built class list. When it throws,
            // the fallback scans the declared methods by name and by paramsMatch against the
            // values.
            var webMethod: Method? = try {
                MiHoYoWebview::class.java.getDeclaredMethod(
                    sdkPEntity?.f?.let { toCamelCase(it) } ?: "",
                    *argsClass.toTypedArray()
                )
            } catch (e: Exception) {
                //有些方法存在同名方法 但入参不同
                //只能在走一遍 去匹配参数类型（如果有入参为double 需要强转成int 再去匹配）
                MiHoYoWebview::class.java.declaredMethods.find {
                    it.name == sdkPEntity?.f?.let { f -> toCamelCase(f) } && paramsMatch(it, args)
                }
            }

            if (webMethod != null) {
                // The method is invoked with a null receiver, so only static methods can be
                // reached this way. A null result sends no reply.
                val result = webMethod.invoke(null, *args.toTypedArray())
                // If method return value not null, reply to game
                if (result != null) {
                    // 收到Unity侧调用后 返回的回包
                    val returnDto =
                        AndroidDataEntity().apply {
                            this.f = "on_get_invoke_response"
                            this.p = JsonUtils.toJson(
                                mapOf(
                                    "index" to entity.i,
                                    "data" to result
                                )
                            )
                        }
                    sendToGame(JsonUtils.toJson(returnDto))
                }
            } else {
                Logger.d("Cannot find the method " + sdkPEntity?.f?.let { toCamelCase(it) })
                // A missing method crashes only with the debug panel on. Otherwise it is reported
                // with the method name.
                if (AppUtils.isDebugPanelEnabled(activity)) {
                    throw RuntimeException("Cannot find the method " + sdkPEntity?.f?.let { toCamelCase(it) })
                } else {
                    // Just report the error, without crash.
                    H5LogReporter.getInstance().dispatch(
                        mutableMapOf(
                            "module" to "WebViewSdkInvokeError",
                            "methodName" to (sdkPEntity?.f ?: "")
                        )
                    )
                }
            }
        } else if (TextUtils.equals("invoke", entity.f)) {
            // "Init" is renamed to "login_init", and the box config is sent to the game before the
            // renamed call is forwarded at the end. Example: a save_image_loading_timeout of 150
            // is sent as 10.
            if (TextUtils.equals("Init", sdkPEntity?.f)) {
                sdkPEntity?.f = "login_init"
                val dto = AndroidDataEntity()
                dto.f = "on_set_box_config"
                val json = JSONObject().also {
                    it.put(
                        "save_image_loading",
                        Box.getBoolean("save_image_loading", true)
                    )
                    it.put(
                        "save_image_time_out",
                        Box.getInt("save_image_loading_timeout", 10)
                            .takeIf { time -> time in 1..99 } ?: 10
                    )
                    it.put(
                        "get_clipboard_data_timeout",
                        Box.getInt("get_clipboard_data_timeout", 3)
                    )
                    it.put("share_time_out", Box.getInt("share_time_out", 10))
                    it.put(
                        "share_text_max_length",
                        Box.getInt("share_text_max_length", 1024 * 1024)
                    )
                }
                dto.p = json.toString()
                sendToGame(JsonUtils.toJson(dto))
            }

            // The env value is wrapped together with a fixed game_biz value, and the rewritten
            // call is still forwarded.
            if (sdkPEntity?.f == "all_set_env") {
                sdkPEntity.f = "all_set_env_and_gamebiz"
                sdkPEntity.p =
                    JsonUtils.toJson(mapOf("env" to sdkPEntity.p, "game_biz" to "hk4e_cn"))
            }

            //玩家登出大厅
            if (sdkPEntity?.f == "login_enter_game" || sdkPEntity?.f == "login_will_enter_game") {
                //投放归因
                MHYCombo.attributionModule()?.reportAttribution("cloud_event_3", emptyMap())
                // Enter-game calls report attribution, and on oversea builds also log the same
                // event there. The role_id and server_name found in p are then saved, and the call
                // is still forwarded at the end.
                if (BuildConfig.isOversea) {
                    OverseaEventReporter.logEvent("cloud_event_3", null)
                }

                // uid埋点
                try {
                    // optString gives "" for a missing role_id, which is then skipped. Malformed
                    // JSON is logged and does not stop the forwarding.
                    val uid = JSONObject(sdkPEntity.p).optString("role_id")
                    Logger.d("uid:$uid")
                    if (!TextUtils.isEmpty(uid)) {
                        // 保存uid
                        GameSessionInfo.setUserId(uid)
                        TrackHelper.updateUserInfo()
                    }
                    val gameRegion = JSONObject(sdkPEntity.p).optString("server_name")
                    Logger.d("gameRegion = $gameRegion")
                    if (!gameRegion.isNullOrEmpty()) {
                        StringStore.setValue(gameRegion)
                    }
                } catch (e: JSONException) {
                    Logger.error("enter game parse json error", e)
                }
            } else if (sdkPEntity?.f == "login_logout" || sdkPEntity?.f == "login_logout_without_confirm") {
                // Logout is handled by the app and is not forwarded.
                SdkLoginManager.instance.logoutWithoutConfirm()
                return
            } else if (sdkPEntity?.f == "login_switch_role") {
                // Switching role ends play: it posts the exit event, shows a toast, sets exit
                // reason 6 and finishes. Nothing is forwarded.
                mMainViewModel?.exitGameEvent?.postValue(true)
                AppUtils.showToast(LocaleManager.getText("game_receive_game_logout"))
                (activity as? MainActivity)?.setExitReason(6)
                activity.finish()
                return
            } else if (sdkPEntity?.f == "login_open_user_center") {
                // The user center is not opened. A one-button dialog explains this, and its
                // confirm sends the game a uniwebview close notification.
                val commDialog = MessageRemarkDialog(activity)
                commDialog.title = LocaleManager.getText("comm_dialog_title_tip")
                commDialog.message = LocaleManager.getText("sdk_user_center_content")
                commDialog.confirmText = LocaleManager.getText("common_i_know")
                commDialog.cancelVisible = false
                commDialog.onConfirm = {
                    // Callback to game
                    val dataEntity = AndroidDataEntity().also {
                        it.f = "on_notification_callback"
                        it.p = JsonUtils.toJson(
                            mapOf(
                                "event" to "uniwebview",
                                "param" to "uniwebview://close"
                            )
                        )
                    }
                    sendToGame(JsonUtils.toJson(dataEntity))
                    commDialog.dismiss()
                }
                commDialog.show()
                return
            } else if (sdkPEntity?.f == "cloud_set_sensor_level") {
                // 设置体感数据
                val level = sdkPEntity.p
                Logger.d("receive sensor command from game , key : $level")
                // An unknown level key falls back to the config's default level. With no config,
                // or no default entry, nothing is set. The call is not forwarded in any case.
                val sensorLevelData = ZennoRioConfig.getSensorLevels()
                if (sensorLevelData != null) {
                    val sensorValue = sensorLevelData.levels[level]
                    if (sensorValue != null) {
                        setCustomSensorParameter(sensorValue.x, sensorValue.y)
                        Logger.d("set sensor parameter to obrevo : (${sensorValue.x} , ${sensorValue.y})")
                    } else {
                        // 没取到值，则取默认值
                        val defaultSensorData = sensorLevelData.levels[sensorLevelData.defaultLevel]
                        if (defaultSensorData != null) {
                            setCustomSensorParameter(defaultSensorData.x, defaultSensorData.y)
                            Logger.d("set sensor parameter to obrevo (use default) : (${defaultSensorData.x} , ${defaultSensorData.y})")
                        }
                    }
                }
                return
            } else if (sdkPEntity?.f == "login_get_product_list") {
                // 服务端关闭了调用商品信息接口
                if (CloudConfig.isFunctionShielded(
                        activity,
                        "cg.key_ingame_get_product_list"
                    )
                ) {
                    val dto = AndroidDataEntity().also {
                        it.f = "on_get_invoke_response"
                        it.p = JsonUtils.toJson(
                            mapOf(
                                "index" to entity.i,
                                "data" to JsonUtils.toJson(
                                    mapOf(
                                        "ret" to -1,
                                        "msg" to "product list has been blocked by cloudys"
                                    )
                                )
                            )
                        )
                    }
                    sendToGame(JsonUtils.toJson(dto))
                    return
                }
            } else if (sdkPEntity?.f == "launch_show_user_agreement_with_parameters" || sdkPEntity?.f == "launch_show_user_agreement_with_parameters_compliance") {
                // Both user-agreement calls are answered as agreed with ret 1 and are not
                // forwarded.
                val dto = AndroidDataEntity().also {
                    it.f = "on_get_invoke_response"
                    it.p = JsonUtils.toJson(
                        mapOf(
                            "index" to entity.i,
                            "data" to JsonUtils.toJson(
                                mapOf(
                                    "ret" to 1,
                                    "msg" to "agree user agreement | not updated"
                                )
                            )
                        )
                    )
                }
                sendToGame(JsonUtils.toJson(dto))
                return
            } else if (sdkPEntity?.f == "login_pay") {
                // A shielded payment gets a toast and ret -108. Otherwise the index is recorded so
                // sendMsgToGame can refresh the wallet when the matching response succeeds, and
                // the call is forwarded.
                if (CloudConfig.isFunctionShielded(
                        activity,
                        "cg.key_ingame_payment"
                    )
                ) {
                    AppUtils.showToast(LocaleManager.getText("game_payment_is_blocked"))
                    val dto = AndroidDataEntity().also {
                        it.f = "on_get_invoke_response"
                        it.p = JsonUtils.toJson(
                            mapOf(
                                "index" to entity.i,
                                "data" to JsonUtils.toJson(
                                    mapOf(
                                        "ret" to -108,
                                        "msg" to "Cancel, ingame payment is blocked by cloudys"
                                    )
                                )
                            )
                        )
                    }
                    sendToGame(JsonUtils.toJson(dto))
                    return
                } else {
                    //记录下当前的index
                    lastLoginPayIndex = entity.i
                }
            } else if (sdkPEntity?.f == "all_set_language") {
                Logger.d("sdkEntity.f == all_set_language, call CloudDefaultConfig.saveGameLanguageCode(" + sdkPEntity.p + ")")
                // The language is saved and the call still forwarded.
                ZennoRioConfig.saveGameLanguage(sdkPEntity.p)
            } else if (sdkPEntity?.f == "cloud_keep_alive") {
                // enable true keeps the request with its start time, starts the game keep-alive
                // for its duration (checked by getGameKeepAliveTime), and tracks that duration
                // times 60. enable false cancels the keep-alive and tracks the elapsed seconds. A
                // null enable does nothing. Example: duration 10, disabled 125 s later, tracks 600
                // and 125. Parse failures are swallowed, and this call is not forwarded.
                try {
                    val keepAliveData =
                        JsonUtils.fromJson3(
                            sdkPEntity.p,
                            GameKeepAliveBean::class.java
                        )!!
                    if (keepAliveData.enable == true) {
                        mOpenGameKeepAliveBean = keepAliveData
                        mOpenGameKeepAliveBean!!.timestamp = System.currentTimeMillis()
                        keepGameAlive(
                            false,
                            getGameKeepAliveTime(keepAliveData.duration)
                        )
                        // keepALive埋点
                        ActionType.PLAYER_NO_GAME_ACTION_START.track(
                            TrackPlayerNoGameActionStart(
                                mDispatchTransNo ?: "",
                                keepAliveData.stage ?: "",
                                getGameKeepAliveTime(keepAliveData.duration) * 60
                            )
                        )

                    } else if (keepAliveData.enable == false) {
                        keepGameAlive(true, 0)
                        mOpenGameKeepAliveBean?.apply {
                            ActionType.PLAYER_NO_GAME_ACTION_END.track(
                                TrackPlayerNoGameActionEnd(
                                    mDispatchTransNo ?: "",
                                    this.stage ?: "",
                                    getGameKeepAliveTime(this.duration) * 60,
                                    (System.currentTimeMillis() - this.timestamp) / 1000
                                )
                            )
                        }
                        mOpenGameKeepAliveBean = null
                    }
                } catch (ignore: Exception) {
                }
                return
            }
            // Remaining invoke calls, including the renamed ones, go to the SDK with the game's
            // index.
            TorviNorManager.instance.invoke(sdkPEntity?.f, sdkPEntity?.p, entity.i)
        } else if (sdkPEntity?.f == "info_get_cps") {
            val dto = AndroidDataEntity().also {
                it.f = "on_get_invoke_response"
                it.p = JsonUtils.toJson(
                    mapOf("index" to entity.i, "data" to AppUtils.getChannel(activity))
                )
            }
            sendToGame(JsonUtils.toJson(dto))
        } else if (sdkPEntity?.f == "info_get_uapc") {
            val dto = AndroidDataEntity().also {
                it.f = "on_get_invoke_response"
                it.p = JsonUtils.toJson(
                    mapOf("index" to entity.i, "data" to "")
                )
            }
            sendToGame(JsonUtils.toJson(dto))
        } else {
            // Anything else is answered synchronously with invokeReturn. A null or empty result is
            // sent as "".
            val result =
                TorviNorManager.instance.invokeReturn(sdkPEntity?.f, sdkPEntity?.p)
            val realResult = if (TextUtils.isEmpty(result)) {
                ""
            } else {
                result
            }
            val dto = AndroidDataEntity().also {
                it.f = "on_get_invoke_response"
                it.p = JsonUtils.toJson(
                    mapOf("index" to entity.i, "data" to realResult)
                )
            }
            sendToGame(JsonUtils.toJson(dto))
        }
    }

    override fun onBackground() {
        if (m__m?.isRedirect("6983c11c", 115) == true) {
            m__m?.invocationDispatch("6983c11c", 115, this, *EmptyArgs.EMPTY)
            return
        }

        // Voice is paused while the app is in the background and resumed in onForeground.
        voxPause()
    }

    /**
     * Keeps the session alive while the game is idle, for example while an announcement or web
     * view is up. It fires at once and then every 60 s, and counts only foreground ticks.
     */
    fun keepAlive(cancel: Boolean) {
        if (m__m?.isRedirect("6983c11c", 68) == true) {
            m__m?.invocationDispatch("6983c11c", 68, this, cancel)
            return
        }

        // if parameter 'cancel' is true, so cancel it directly.
        if (cancel) {
            keepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
            Logger.log("Cancel keepAlive.")
            return
        }

        // if keepAlive is already, don't repeat it.
        if (keepAliveTimer?.takeIf { !it.isDisposed } != null) {
            Logger.log("KeepAlive has started.")
            return
        }

        mMaxKeepAliveCount = 5

        Observable.interval(0L, 60L, TimeUnit.SECONDS, Schedulers.newThread())
            .doOnDispose { Logger.log("keepAlive disposed") }
            .doOnNext {
                if (mMaxKeepAliveCount < 0) {
                    Logger.log("Has arrived the max count of keepAlive")
                    keepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
                    return@doOnNext
                }
                Logger.log("keepAlive doOnNext")
                // Example: from 5, six foreground ticks call keepAliveForGame (5 down to 0), and
                // the seventh disposes. Background ticks only mark mIsInBackground, and the first
                // foreground tick after that refills the count to 5.
                if (AppLifecycleTracker.isInForeground()) {
                    if (mIsInBackground) {
                        mMaxKeepAliveCount = 5
                    }
                    mIsInBackground = false
                    keepAliveForGame()
                    mMainViewModel?.noOperationTipData?.postValue(Pair(false, 0))
                    mMaxKeepAliveCount--
                } else {
                    mIsInBackground = true
                }
            }.subscribe().also {
                keepAliveTimer = it
            }
    }

    //记录一个无操作的开始
    fun noOperationTip(tipTime: Int, time: Int) {
        if (m__m?.isRedirect("6983c11c", 65) == true) {
            m__m?.invocationDispatch("6983c11c", 65, this, tipTime, time)
            return
        }

        if (!mNoOperationTimekeeping) {
            TrackUtils.track(
                actionType = ActionType.PLAYER_NO_ACTION_START,
                body = TrackPlayerNoActionStart(
                    dispatchTransNo = mDispatchTransNo ?: "",
                    closeGameTime = 300,
                    no_action_sec = time,
                ),
                isEmitterAllP = false,
            )
            // The start is back-dated by the idle seconds already counted. Example: time 30 sets
            // the start 30 s before now.
            mNoOperationTimekeepingStartTime = System.currentTimeMillis() - time * 1000
        }
        mNoOperationTimekeeping = true
        var maxTime: Int
        try {
            // The config is kept when in 10..60 and otherwise becomes 20. If reading it throws,
            // maxTime is 0, and then a tip shows only for a tipTime of 0 or less.
            maxTime = Box.getInt("time_of_no_operation_tip", 20)
            if (!(maxTime in 10..60)) {
                maxTime = 20
            }
        } catch (e: Exception) {
            maxTime = 0
        }
        // Example with maxTime 20: tipTime 25 posts nothing, and tipTime 15 posts (true, 15).
        if (tipTime <= maxTime) {
            mMainViewModel?.noOperationTipData?.postValue(Pair(true, tipTime))
        }
    }

    override fun noOperationEnd() {
        if (m__m?.isRedirect("6983c11c", 66) == true) {
            m__m?.invocationDispatch("6983c11c", 66, this, *EmptyArgs.EMPTY)
            return
        }

        // Only a timed spell is tracked, with whether_pull_up 2. The start is reset to -1.
        if (mNoOperationTimekeeping) {
            //记录一个无操作的结束
            TrackUtils.track(
                actionType = ActionType.PLAYER_NO_ACTION_END,
                body = TrackPlayerNoActionEnd(
                    dispatchTransNo = mDispatchTransNo ?: "",
                    totalTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mNoOperationTimekeepingStartTime),
                    closeGameTime = 300,
                    whether_pull_up = 2,
                ),
                isEmitterAllP = false,
            )
            mNoOperationTimekeepingStartTime = -1
            mNoOperationTimekeeping = false
        }
    }

    override fun init(context: Context?) {
        if (m__m?.isRedirect("6983c11c", 116) == true) {
            m__m?.invocationDispatch("6983c11c", 116, this, context)
            return
        }

        // With no redirect, the interface's own init handles the context.
        super.init(context)
    }

    /**
     * Logs and reports the start error, then posts the code as the error message, ends loading,
     * clears the input name, stops the quiet-spell timing and hides its tip.
     */
    fun handleOnGameError(code: Int, alicode: String?, msg: String?) {
        if (m__m?.isRedirect("6983c11c", 54) == true) {
            m__m?.invocationDispatch("6983c11c", 54, this, code, alicode, msg)
            return
        }

        Logger.log("startGameError:code:$code, msg:$msg,p2:$alicode")
        H5LogReporter.getInstance().reportStep(
            moduleName = providerName(),
            datas = mutableMapOf(),
            step = ObrevoStep.OBREVO_GAME_ERROR,
            data = "code:$code,msg:$msg,alicode:$alicode,isStartGameScreenSuccess:$isStartGameScreenSuccess"
        )
        mMainViewModel?.errorMessage?.postValue(code.toString())
        mMainViewModel?.loadingEndData?.postValue(true)
        mMainViewModel?.inputNameLiveData?.postValue(null)
        mNoOperationTimekeeping = false
        mMainViewModel?.noOperationTipData?.postValue(Pair(false, 0))
    }

    /**
     * Routes input method events from the game. ime_show opens the input view with the game's
     * data, and ime_close posts the closed field's name. Exceptions are only logged.
     */
    fun handleOnGameDataEvent(decryptData: JSONObject, eventType: String) {
        if (m__m?.isRedirect("6983c11c", 56) == true) {
            m__m?.invocationDispatch("6983c11c", 56, this, decryptData, eventType)
            return
        }

        Logger.log("handleOnGameDataEvent")
        val currentActivity = activity ?: return
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            return
        }
        try {
            if (eventType == "ime_show") {
                val showData = JsonUtils.fromJson3(
                    decryptData.optString("message"),
                    ImeShowData::class.java
                )
                // A field with no name is given the same default literal as INPUT_NAME_DEFAULT.
                if (showData.name.isNullOrEmpty()) {
                    showData.name = "input_name_default_1024_112233"
                }
                showInputView(showData)
            } else if (eventType == "ime_close") {
                val showData = JsonUtils.fromJson3(
                    decryptData.optString("message"),
                    ImeShowData::class.java
                )
                mMainViewModel?.inputNameLiveData?.postValue(showData?.name)
            }
        } catch (e: Exception) {
            Logger.log("handleOnGameDataEvent exception: ${e.message}")
        }
    }

    /**
     * return should intercept
     */
    fun interceptGamepadKeyEvent(
        buttons: Int,
        leftTrigger: Int,
        rightTrigger: Int,
        thumbLeftX: Int,
        thumbLeftY: Int,
        thumbRightX: Int,
        thumbRightY: Int
    ): Boolean {
        if (m__m?.isRedirect("6983c11c", 93) == true) {
            return m__m?.invocationDispatch(
                "6983c11c",
                93,
                this,
                buttons,
                leftTrigger,
                rightTrigger,
                thumbLeftX,
                thumbLeftY,
                thumbRightX,
                thumbRightY
            ) as Boolean
        }

        // With the gamepad disabled in config, every report passes through untouched.
        if (!configGamepadEnable) {
            Logger.log("onGamepadStateChanged: configEnableGamePad() = false, return false")
            return false
        }
        // Any report while enabled turns off touch focus on the stream view.
        activity?.runOnUiThread {
            surfaceView?.isFocusableInTouchMode = false
            surfaceView?.isFocusable = false
        }
        Logger.log("onGamepadStateChanged: buttons = $buttons, leftTrigger = $leftTrigger, rightTrigger = $rightTrigger, leftThumbX = $thumbLeftX, leftThumbY = $thumbLeftY, rightThumbX = $thumbRightX, rightThumbY = $thumbRightY")
        // 检测松开按钮事件
        val isIdle =
            buttons == 0 && leftTrigger == 0 && rightTrigger == 0 && thumbLeftX == 0 && thumbLeftY == 0 && thumbRightX == 0 && thumbRightY == 0
        // An all-zero report (everything released) is swallowed.
        if (isIdle) {
            Logger.log("onGamepadStateChanged: 松开按钮事件 return true")
            return true
        }

        // Multi-window mode changes when the shortcut and swallowing apply.
        val isFloatWindow = activity?.isInMultiWindowMode == true
        // L1
        val isWindowShow = (buttons and 0x100) != 0
        // Options / Start
        val isStart = (buttons and 0x10) != 0
        // B
        val isButtonBPressed = (buttons and 0x2000) != 0
        Logger.log("onGamepadStateChanged: buttons = $buttons, isL1Pressed = $isWindowShow, isButtonOptionsPressed = $isStart, isFloatWindow = $isFloatWindow")
        // Example: buttons 0x110 sets both bits, so the shortcut runs. A showing guide dialog is
        // dismissed first. In multi-window mode the shortcut runs only while the floating click
        // view is shown.
        if (getMfloatBallGamePadStyleEnable() && isWindowShow && isStart) {
            Logger.log("onGamepadStateChanged: use Shortcut Keys, isFloatWindow = $isFloatWindow")
            if (firstUseGamepadDialog?.isShowing == true) {
                activity?.runOnUiThread {
                    firstUseGamepadDialog?.dismiss()
                }
                gamepadShortcutKey()
                return false
            } else {
                if (!isFloatWindow) {
                    gamepadShortcutKey()
                    return false
                } else if (isFloatClickViewShow()) {
                    gamepadShortcutKey()
                    return false
                }
            }
        }
        // B closes a showing guide dialog and passes the report on.
        if (isButtonBPressed && firstUseGamepadDialog?.isShowing == true) {
            activity?.runOnUiThread {
                firstUseGamepadDialog?.dismiss()
            }
            return false
        }
        // In full window with the floating view hidden, input is swallowed. On the very first
        // press with the style enabled, the first-use guide also shows. The "already first
        // clicked" preference is only read here, not written.
        if (!isFloatClickViewShow() && !isFloatWindow) {
            // 第一次点击，显示指引，拦截事件
            if (getMfloatBallGamePadStyleEnable() && !SPUtils.getSharedPreferences().getBoolean(
                    "mihoyo_app_already_first_clicked_gamepad",
                    false
                )
            ) {
                Logger.log("onGamepadStateChanged: first use gamepad, isFloatWindow = $isFloatWindow")
                activity?.runOnUiThread {
                    GamepadDialog(
                        activity ?: return@runOnUiThread,
                        GamepadDialog.GamepadDialogScene.FIRST_GAMEPAD
                    ).show()
                }
            }
            Logger.log("onGamepadStateChanged: isFloatWindow = $isFloatWindow, return true")
            return true
        }
        // Otherwise, a report that is not the shortcut, with no guide dialog showing, raises the
        // touch-disabled toast at most every 2 s and passes through.
        if ((!isWindowShow || !isStart) && (firstUseGamepadDialog?.isShowing != true)
        ) {
            if (getMfloatBallGamePadStyleEnable() && System.currentTimeMillis() - lastGamepadToastTime > 2 * 1000) {
                lastGamepadToastTime = System.currentTimeMillis()
                activity?.runOnUiThread {
                    AppUtils.showToast("触摸屏已禁用，打开手柄快捷面板来关闭")
                }
            }
        }
        Logger.log("onGamepadStateChanged: $isWindowShow $isStart $isFloatWindow, return false")
        return false
    }

    fun isFloatClickViewShow(): Boolean {
        if (m__m?.isRedirect("6983c11c", 89) == true) {
            return m__m?.invocationDispatch("6983c11c", 89, this, *EmptyArgs.EMPTY) as Boolean
        }

        // Asks FloatViewManager whether its click view is on screen.
        return FloatViewManager.get().isClickViewShow()
    }

    /**
     * Runs when the first frame of the stream arrives. It marks the game started, reports and
     * tracks the entry, applies the initial bitrate and sensor settings, and ties the keepAlive
     * timer to the announcement dialog.
     */
    fun onFirstFrame() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 67)) {
                it.invocationDispatch("6983c11c", 67, this)
                return
            }
        }

        UpdateManager.instance.reset()
        H5LogReporter.getInstance().reportStep(providerName(), LinkedHashMap(), ObrevoStep.START_GAME_SUCCESS)
        RichTapManager.init(AppUtils.getApplication())
        if (CloudConstants.isWebViewAnimationEnabled()) {
            TorviNorManager.instance.invoke("info_web_view_animation_enable", "true", -1)
        }

        // The start timestamp is set only on the first frame while the flag is false. Later calls
        // leave it unchanged.
        if (!isStartGameScreenSuccess) {
            ZennoRioConfig.setStartTimestamp(System.currentTimeMillis())
        }
        isStartGameScreenSuccess = true
        mMainViewModel?.setGameStarted(true)
        // 上报游戏启动成功事件
        TrackUtils.track(
            ActionType.ENTER_GAME, TrackEnterGame(mDispatchTransNo ?: "",
            GameSessionInfo.nodeLag,
            GameSessionInfo.nodeState,
            GameSessionInfo.enterGameSourcePage))
        // The last entered node is saved only when it is not empty.
        GameSessionInfo.run {
            if (!TextUtils.isEmpty(getLastEnterNode())) {
                SPUtils.getSharedPreferences().putString(
                    "key_node_of_last_time_enter", getLastEnterNode())
            }
        }
        GameSessionInfo.run {
            setLaunchTime(0)
            setRetryCount(0)
        }

        mMainViewModel?.run {
            loadingEndData.postValue(true)
        }

        // The selected bitrate item, or the first item when none is selected, is posted. The
        // observer set in init then calls setBitrate with it.
        if (ZennoRioConfig.getBitrateItems().isNotEmpty()) {
            var currentFloatMl: FloatMlRecyclerViewBean? =
                ZennoRioConfig.getBitrateItems().find { floatMl ->
                    return@find floatMl.selected
                }
            if (null == currentFloatMl) {
                currentFloatMl = ZennoRioConfig.getBitrateItems()[0]
            }
            mMainViewModel?.run {
                bitrateLiveData.postValue(currentFloatMl)
            }
        }

        openSensor(Box.getBoolean("open_sensor", true))

        // Only the config's default sensor level is applied here. Later level changes come through
        // cloud_set_sensor_level.
        val sensorLevel: SensorLevels? = ZennoRioConfig.getSensorLevels()
        var level: SensorLevel? = null
        sensorLevel?.levels?.let {
            level = it[ZennoRioConfig.getSensorLevels()?.defaultLevel]
        }
        level?.let {
            setCustomSensorParameter(it.x, it.y)
            Logger.log("set sensor parameter onStart (use default) : (${it.x} , ${it.y})")
        }

        // The activity getter is read before the announcement callbacks are registered.
        activity
        // While an announcement shows, keepAlive runs. Closing it cancels the timer, simulates a
        // tap and hides the no-operation tip. The callbacks are registered again on every call.
        MHYCombo.noticeModule()?.registerOnAnnouncementEvent(object : INoticeModule.IOnAnnouncementEvent {
            // The announcement callbacks check this object's own m__m, not the holder's companion
            // one.
            var m__m: RuntimeDirector? = null

            override fun onClose() {
                m__m?.let {
                    if (it.isRedirect("-6c75ba0d", 0)) {
                        it.invocationDispatch("-6c75ba0d", 0, this)
                        return
                    }
                }
                keepAlive(true)
                simulateTap()
                mMainViewModel?.noOperationTipData?.postValue(Pair(false, 0))
            }

            override fun onShow() {
                m__m?.let {
                    if (it.isRedirect("-6c75ba0d", 1)) {
                        it.invocationDispatch("-6c75ba0d", 1, this)
                        return
                    }
                }
                keepAlive(false)
            }
        })
    }

    override fun onForeground() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 114)) {
                it.invocationDispatch("6983c11c", 114, this)
                return
            }
        }
        // Stamps the return time before resuming voice.
        mBackToAppTimestamp = System.currentTimeMillis()
        voxResume()
    }

    /**
     * Posts each stats sample to the net-state holder, then runs the three checks in a fixed
     * order.
     */
    fun onNetState(netStateBean: NetStats) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 79)) {
                it.invocationDispatch("6983c11c", 79, this, netStateBean)
                return
            }
        }
        mMainViewModel?.netStateHolder?.netStateData?.postValue(netStateBean)
        checkBadNetwork(netStateBean)
        checkBadNetworkV2(netStateBean)
        checkBadPerformance(netStateBean)
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 112)) {
                it.invocationDispatch("6983c11c", 112, this)
                return
            }
        }
        Logger.log("onPause")
        H5LogReporter.getInstance().reportStep(providerName(), LinkedHashMap(), ObrevoStep.PAUSE_GAME)
        // Haptics are paused along with the reported pause step.
        RichTapManager.pause()
    }

    override fun onPopNotificationEnd() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 117)) {
                it.invocationDispatch("6983c11c", 117, this)
                return
            }
        }
        super.onPopNotificationEnd()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    open fun onResume() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 113)) {
                it.invocationDispatch("6983c11c", 113, this)
                return
            }
        }
        Logger.log("onResume")
        H5LogReporter.getInstance().reportStep(providerName(), LinkedHashMap(), ObrevoStep.RESUME_GAME)
    }

    /**
     * {"control_mode":"gamepad"} posts true and "default" posts false. Other values, missing keys
     * and bad JSON post nothing.
     */
    fun parseGameControlMode(data: String?) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 90)) {
                it.invocationDispatch("6983c11c", 90, this, data)
                return
            }
        }
        try {
            // {\"control_mode\":\"default\"}
            val json = JSONObject(data).getString("control_mode")
            if (json == "default") {
                mMainViewModel?.gamepadMode?.postValue(false)
            } else if (json == "gamepad") {
                mMainViewModel?.gamepadMode?.postValue(true)
            }
        } catch (e: Exception) {
        }
    }

    open fun richTap(tapEventName: String) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 104)) {
                it.invocationDispatch("6983c11c", 104, this, tapEventName)
                return
            }
        }
        Logger.log("richTap")
        RichTapManager.play(tapEventName)
    }

    /**
     * Does nothing unless the director takes the call. updatePlugin, updateSdk, uninstallPlugin
     * and showCloudSdkPatchDialogCallback below are built the same way.
     */
    override fun rollbackSdk(workPath: String, updatePluginCallback: PluginUpdateCallback) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 47)) {
                it.invocationDispatch("6983c11c", 47, this, workPath, updatePluginCallback)
                return
            }
        }
    }

    /**
     * Watches messages addressed to the game and updates state from them: page keep-alives, the
     * web view stack, deferred dialogs, the pending pay result and a logout notification. Empty
     * messages and parse failures are ignored.
     */
    override fun sendMsgToGame(msg: String?, name: String) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 51)) {
                it.invocationDispatch("6983c11c", 51, this, msg, name)
                return
            }
        }
        if (TextUtils.isEmpty(msg)) {
            return
        }

        val data = JsonUtils.fromJson3(msg!!, GameDataEntity::class.java)
        try {
            // A finished page hands its name and data to the keep-alive config check.
            if (data.f == "on_get_webview_page_finish") {
                val obj = JSONObject(data.p)
                checkGameEventWebViewKeepAlive(obj.getString("name") ?: "", obj.getString("data")
                    ?: "")
            } else if(data.f == "on_get_webview_page_close"){
                // Closing the page that started a config-driven game keep-alive cancels that
                // keep-alive.
                val webViewName = JSONObject(data.p).getString("name") ?: ""
                if (mGameEventKeepAliveWebViewName == webViewName) {
                    mGameEventKeepAliveWebViewName = ""
                    keepGameAlive(true, 0)
                }

                // Only the top entry is popped. Closing a page below the top leaves the stack as
                // it is.
                if(mWebViewStack.isNotEmpty()
                    && mWebViewStack.peek().name == webViewName) {
                    mWebViewStack.pop()
                } else {
                    Logger.log("close WebView but not the top.")
                }

                // A deferred dialog runs once no page is left or the top page is fullscreen, and
                // is then cleared so it runs once.
                if(mWebViewStack.isEmpty()
                    || (mWebViewStack.isNotEmpty() && mWebViewStack.peek().isFullscreen)) {
                    mShowDialogBlock.invoke()
                    mShowDialogBlock = {}
                }

                // The keepAlive timer started by "show" stops when the last page closes.
                if(mWebViewStack.isEmpty()) {
                    keepAlive(true)
                }

            } else if (data.f == "on_get_invoke_response") {
                val map = JsonUtils.fromJsonMap<Any>(data.p)
                if(map != null){
                    // The index may arrive as a double, so "12.0" becomes 12. A missing index
                    // becomes the sentinel, which the check below rejects because the data is then
                    // required to be non-empty.
                    val index = map["index"]?.toString()?.toDouble()?.toInt() ?: -999999
                    val data = map["data"]?.toString() ?: ""

                    // Once the matching response carries data, the pending index is cleared
                    // whatever the result. Only ret 0 refreshes the wallet.
                    if(index == lastLoginPayIndex && (!TextUtils.isEmpty(data))){
                        lastLoginPayIndex = -999999
                        val info = JsonUtils.fromJsonMap<Any>(data)
                        if(info != null) {
                            val code = info["ret"]?.toString()?.toDouble()?.toInt() ?: -1
                            if(code == 0) {
                                mMainViewModel?.refreshWallet()
                            }
                        }
                    }

                }
            } else if(data.f == "on_notification_callback"){
                // A "logout" notification event logs the player out without confirmation.
                val event = JSONObject(data.p).getString("event") ?: ""
                if(event == "logout" ) {
                    SdkLoginManager.instance.logoutWithoutConfirm()
                }
            }
        } catch (e: Exception) {
        }

    }

    fun showFirstGamepadGuideDialog() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 97)) {
                manager.invocationDispatch("6983c11c", 97, this, *EmptyArgs.EMPTY)
                return
            }
        }
        // The dialog is kept as firstUseGamepadDialog, so later gamepad reports can dismiss it.
        activity?.let {
            GamepadDialog(it, mGamepadType).run {
                show()
                TrackUtils.track(ActionType.GAME_PAD_TIPS, TrackGamePadTips(mDispatchTransNo.orEmpty()), false)
                firstUseGamepadDialog = this
            }
        }
    }

    fun showInputView(data: ImeShowData) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 86)) {
                manager.invocationDispatch("6983c11c", 86, this, data)
                return
            }
        }
        Logger.log("showInputView: name = ${data.name}, text = ${data.text}")
        // The data is set directly on the view model, unlike the posts used elsewhere.
        mMainViewModel?.imeShowData?.value = data
    }

    /**
     * Shows the kick-off dialog. With no activity it falls back to the unknown-error dialog.
     * Charge mode offers exit or recharge, and other kick-offs offer a single exit that may
     * instead retry the dispatch.
     */
    fun showKickOffDialog(isChargeMode: Boolean, title: String, msg: String, errorCode: Int) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 78)) {
                manager.invocationDispatch("6983c11c", 78, this, isChargeMode, title, msg, errorCode)
                return
            }
        }
        val dialog: BaseDialog
        val activity = activity
        if (activity == null) {
            showUnknownDialog(errorCode)
        } else {
            // Shared exit handler: reason 2 in charge mode, reason 4 otherwise, always with this
            // error code.
            val listener = KickOffListener(isChargeMode, activity, errorCode)
            if (isChargeMode) {
                val exitAction = ChargeExitAction(activity)
                val hasChargeFunction = CloudConfig.isFunctionShielded(activity, "cg.key_function_charge")
                // When cg.key_function_charge is shielded, no charge action is offered, only exit.
                dialog = MessageRemarkDialog(activity).apply {
                    this.title = title
                    message = msg
                    // The coin privilege remark shows only when the view model's
                    // dispatchCostMethod is 1.
                    if (mMainViewModel?.dispatchCostMethod == 1) {
                        remarkColor = R.color.gray_gray01
                        remark = LocaleManager.getText("game_time_run_out_dialog_coin_privilege_tips")
                        remarkGravity = Gravity.START
                    }
                    setCanceledOnTouchOutside(false)
                    if (hasChargeFunction) {
                        cancelVisible = false
                        confirmText = LocaleManager.getText("exit")
                        onConfirm = listener
                    } else {
                        // In this case cancel exits through the listener, and confirm opens
                        // recharge and then exits with reason 2.
                        cancelText = LocaleManager.getText("exit")
                        confirmText = LocaleManager.getText("common_goto_charge")
                        cancelVisible = true
                        onCancel = listener
                        onConfirm = ChargeGotoAction(activity, exitAction)
                    }
                }
            } else {
                // Not charge mode: one exit button whose handler may retry the dispatch instead of
                // exiting.
                dialog = MessageRemarkDialog(activity).apply {
                    this.title = title
                    message = msg
                    confirmText = LocaleManager.getText("exit")
                    cancelVisible = false
                    setCanceledOnTouchOutside(false)
                    // The retry handler carries errorCode and is the confirm action.
                    onConfirm = KickOffRetry(activity, errorCode)
                }
            }
            dialog.show()
        }
    }

    fun showTopNotice(
        title: CharSequence?,
        content: CharSequence?,
        onClick: Runnable?,
        duration: Long,
        isClosable: Boolean,
        isAutoHide: Boolean,
        onDismiss: Runnable?,
        buttonText: CharSequence?,
        @ColorRes color: Int,
        subTitle: CharSequence?,
        delay: Long,
        priority: Int
    ) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 63)) {
                manager.invocationDispatch(
                    "6983c11c", 63, this, title, content, onClick,
                    duration,
                    isClosable,
                    isAutoHide,
                    onDismiss, buttonText, color,
                    subTitle,
                    delay,
                    priority
                )
                return
            }
        }
        // Passes every argument in order into one ToastConfig and posts it for the play screen to
        // show.
        mMainViewModel?.tipData?.postValue(
            MainActivity.ToastConfig(
                title, content, onClick, duration, isClosable, isAutoHide,
                onDismiss, buttonText, color, subTitle, delay, priority
            )
        )
    }

    fun showUnknownDialog(errorCode: Int, subCode: Int = 0) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 74)) {
                manager.invocationDispatch("6983c11c", 74, this, errorCode, subCode)
                return
            }
        }
        // A web view on top that does not allow dialogs: show this one later
        if (mWebViewStack.isNotEmpty() && !mWebViewStack.peek().isFullscreen) {
            mShowDialogBlock = { showUnknownDialog(errorCode, subCode) }
            return
        }
        // Confirm and back both set the error code and finish. Back also dismisses the dialog and
        // consumes the key. The pending error message is cleared once the dialog shows.
        activity?.let { activity ->
            val dialog = DialogFactory.createConfirmDialog(
                activity,
                message = LocaleManager.getText("api_log_unknown_error"),
                confirmText = LocaleManager.getText("exit"),
                code = errorCode,
                backPressed = UnknownDialogListener(activity, subCode, errorCode)
            )
            dialog.onConfirm = UnknownDialogShow(activity, subCode, errorCode)
            dialog.show()
            mMainViewModel?.errorMessage?.postValue(null)
        }
    }

    open fun stopRichTap() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 106)) {
                manager.invocationDispatch("6983c11c", 106, this, *EmptyArgs.EMPTY)
                return
            }
        }
        // Stops any haptic effect that is playing.
        RichTapManager.stop()
    }

    open fun ugcLevelNotice(levelId: Long) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 107)) {
                manager.invocationDispatch("6983c11c", 107, this, levelId)
                return
            }
        }
        Logger.log("ugcLevelNotice: levelId = $levelId")
        // Hands the level id to the view model.
        mMainViewModel?.onUgcLevelNotice(levelId)
    }

    override fun updatePlugin(
        patch: File,
        patchSize: Long,
        patchInfo: String,
        updatePluginCallback: PluginUpdateCallback
    ) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 44)) {
                manager.invocationDispatch(
                    "6983c11c", 44, this, patch,
                    patchSize,
                    patchInfo, updatePluginCallback
                )
                return
            }
        }
    }

    override fun updateSdk(
        patchVersion: String,
        workPath: String,
        updateFile: String,
        updatePluginCallback: PluginUpdateCallback
    ) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 46)) {
                manager.invocationDispatch(
                    "6983c11c", 46, this,
                    patchVersion, workPath, updateFile, updatePluginCallback
                )
                return
            }
        }
    }

    open fun voxPause() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 111)) {
                manager.invocationDispatch("6983c11c", 111, this, *EmptyArgs.EMPTY)
                return
            }
        }
        ServiceLoader.getTorviNorHolder()?.voxPause()
    }

    open fun voxResume() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 110)) {
                manager.invocationDispatch("6983c11c", 110, this, *EmptyArgs.EMPTY)
                return
            }
        }
        ServiceLoader.getTorviNorHolder()?.voxResume()
    }

    /**
     * Starts a session: it resets state, binds the view model, transaction number and
     * super-resolution flag, builds a ReconnectManager, applies bitrate choices, and registers the
     * combo result hooks. A view model that is not a MainViewModel is ignored, and nothing is
     * reset.
     */
    override fun init(viewModel: ViewModel, transNo: String, enableSuperResolution: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 43)) {
            runtimeDirector.invocationDispatch("6983c11c", 43, this, viewModel, transNo, enableSuperResolution)
            return
        }
        val mainViewModel = (viewModel as? MainViewModel) ?: return
        // The reset comes first, so the previous view model still gets its stop signals before it
        // is replaced.
        resetMemberVariable()
        mMainViewModel = mainViewModel
        mDispatchTransNo = transNo
        mEnableSuperResolution = enableSuperResolution
        mReconnectManager = ReconnectManager(mainViewModel, this)
        mMainViewModel?.let { currentViewModel ->
            // Apply the bitrate chosen in the floating menu, honouring the last selected quality mode
            currentViewModel.bitrateLiveData.observe(currentViewModel.activity) { bean: FloatMlRecyclerViewBean ->
                Logger.log("设置码率：$bean")
                GameSessionInfo.setBitrateTop(bean.top)
                // Quality mode 2 uses the config's fluentBottom as the floor. Example: bean bottom
                // 2000, top 8000, fluentBottom 1000 gives setBitrate(1000, 8000). Mode 1, other
                // modes, or a missing config use the bean's own bottom.
                when (SettingsStore.getInt(activity, "mihoyo_app_last_select_quality_mode")) {
                    1 -> setBitrate(bean.bottom, bean.top)
                    2 -> ZennoRioConfig.getBitrateConfig()?.let { config ->
                        setBitrate(config.fluentBottom, bean.top)
                    } ?: setBitrate(bean.bottom, bean.top)
                    else -> setBitrate(bean.bottom, bean.top)
                }
            }
        }
        // Each session starts with auto reconnect off and video screen mode 0.
        openAutoReconnectServer(false)
        setVideoScreen(0)
        // The game's combo commands get their results back through the combo holder.
        MHYCombo.registerCallbackInterceptor(ComboResultInterceptor)
        TorviNorManager.instance.setObserver(mComboResultObserver)
    }

    /** Combo results (sent on by InvokeResult.process through the transfer bridge) go to the game as invoke responses. */
    private val mComboResultObserver = object : TorviNorManager.TorviNorObserver() {
        override fun onUnitySend(message: String) {
            super.onUnitySend(message)
            // Only messages that parse as JSON with an "index" key are wrapped and passed on.
            // Others are dropped after the parent handler runs.
            if (runCatching { JSONObject(message).has("index") }.getOrDefault(false)) {
                sendMsgToGame(JsonUtils.toJson(AndroidDataEntity().also { it.f = "on_get_invoke_response"; it.p = message }), "")
            }
        }
    }

    /** Hands each combo result to the game's combo holder (ITorviNorHolder), as the combo host activity does. */
    private object ComboResultInterceptor : ICallbackInterceptor {
        override fun intercept(invokeResult: InvokeResult) {
            ServiceLoader.getTorviNorHolder()?.invokeResultProcess(invokeResult)
        }
    }

    override fun uninstallPlugin() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 45)) {
            runtimeDirector.invocationDispatch("6983c11c", 45, this, *EmptyArgs.EMPTY)
            return
        }
    }

    //版本升级弹框回调时通知小包选择时
    override fun showCloudSdkPatchDialogCallback() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 49)) {
            runtimeDirector.invocationDispatch("6983c11c", 49, this, *EmptyArgs.EMPTY)
            return
        }
    }

    //是否可以小包版本升级提示
    override fun canCloudSdkPatchAlert(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 48)) {
            return runtimeDirector.invocationDispatch("6983c11c", 48, this, *EmptyArgs.EMPTY)
                    as Boolean
        }
        // Without a redirect, no patch alert is allowed.
        return false
    }

    override fun processKeyEvent(event: KeyEvent): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 100)) {
            return runtimeDirector.invocationDispatch("6983c11c", 100, this, event) as Boolean
        }
        // Without a redirect, no key event is consumed here. processGenericMotionEvent below does
        // the same for motion events.
        return false
    }

    override fun processGenericMotionEvent(event: MotionEvent): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 99)) {
            return runtimeDirector.invocationDispatch("6983c11c", 99, this, event) as Boolean
        }
        return false
    }

    /**
     * Does nothing here unless redirected. exitGame and retryDispatch call it to end the streaming
     * session.
     */
    override fun cloudSdkExitGame() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 101)) {
            runtimeDirector.invocationDispatch("6983c11c", 101, this, *EmptyArgs.EMPTY)
            return
        }
    }

    override fun rfInterfereNotice() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 103)) {
            runtimeDirector.invocationDispatch("6983c11c", 103, this, *EmptyArgs.EMPTY)
            return
        }
    }

    /**
     * The calls the streaming SDK of the subclass carries out.
     */
    abstract fun sendToGame(data: String)

    /**
     * Called on every tick of keepAlive, keepGameAlive and debugKeepAlive.
     */
    abstract fun keepAliveForGame()

    abstract fun reconnect()

    abstract fun notifyExit(code: Int, reason: Int)

    /**
     * Called by the bitrate observer set in init, with a floor and a ceiling.
     */
    abstract fun setBitrate(bottom: Int, top: Int)

    /**
     * Receives the x and y of a sensor level from onFirstFrame or cloud_set_sensor_level.
     */
    abstract fun setCustomSensorParameter(x: Double, y: Double)

    abstract fun openSensor(open: Boolean)

    /**
     * init calls it with false for each session.
     */
    abstract fun openAutoReconnectServer(open: Boolean)

    /**
     * init calls it with 0 for each session.
     */
    abstract fun setVideoScreen(mode: Int)

    /**
     * The gamepad guide prompts are limited only while the gamepad dialog config is on.
     */
    private fun gamepadDialogConfigOn(): Boolean = Box.getBoolean("gamepad_dialog_config_on", false)

    /**
     * The close-game dialog: closing ends the session, the other button returns to the game.
     */
    private fun createCloseGameDialog(
        activity: AppCompatActivity,
        type: Int,
        confirmListener: () -> Unit
    ): MessageRemarkDialog {
        return MessageRemarkDialog(activity).apply {
            // Type 8 selects the long no-operation text, and any other type the plain close text.
            message = LocaleManager.getText(
                if (type == 8) "long_time_no_operation" else "close_game_window_content"
            )
            confirmText = LocaleManager.getText("close_game_window_exit_button")
            cancelText = LocaleManager.getText("close_game_window_resume_game_button")
            onConfirm = confirmListener
        }
    }

    /** Leaves the play screen with the given exit code. */
    private class CloseGameListener(
        val activity: AppCompatActivity,
        val dialogCloseGameClickActionCode: Int,
        val type: Int
    ) : () -> Unit {
        override fun invoke() {
            (activity as? MainActivity)?.setExitCode(dialogCloseGameClickActionCode)
            // The exit code is set before finish. An activity that is not a MainActivity just
            // finishes.
            activity.finish()
        }
    }

    /** Runs the caller's block, closes the dialog and leaves the play screen. */
    private class ConfirmClickListener(
        val activity: AppCompatActivity,
        val dialogCloseGameClickActionCode: Int,
        val type: Int,
        val commonDialog: MessageRemarkDialog,
        val onConfirmClickBlock: () -> Unit
    ) : () -> Unit {
        override fun invoke() {
            // Runs the caller's block first, then dismisses the dialog, then leaves with the
            // action code.
            onConfirmClickBlock()
            commonDialog.dismiss()
            CloseGameListener(activity, dialogCloseGameClickActionCode, type).invoke()
        }
    }

    /** Leaves the play screen with the kick-off error code; a time-out (charge mode) reports the player's exit choice. */
    private class KickOffListener(
        val isChargeMode: Boolean,
        val activity: AppCompatActivity,
        val errorCode: Int
    ) : () -> Unit {
        override fun invoke() {
            (activity as? MainActivity)?.setExitReason(if (isChargeMode) 2 else 4)
            (activity as? MainActivity)?.setExitCode(errorCode)
            // Charge mode tracks TIME_OUT_CHOICE with 2. ChargeGotoAction tracks it with 1.
            if (isChargeMode) TrackUtils.track(ActionType.TIME_OUT_CHOICE, TrackOpWithProvider(2), false)
            activity.finish()
        }
    }

    /** Leaves the play screen after the player went to charge. */
    private class ChargeExitAction(val activity: AppCompatActivity) : () -> Unit {
        override fun invoke() {
            (activity as? MainActivity)?.setExitReason(2)
            activity.finish()
        }
    }

    /** Opens the recharge page, then leaves the play screen. */
    private class ChargeGotoAction(
        val activity: AppCompatActivity,
        val exitAction: () -> Unit
    ) : () -> Unit {
        /**
         * Tracks the recharge choice, opens the pay service from the time-out dialog, and then
         * runs the exit action regardless.
         */
        override fun invoke() {
            TrackUtils.track(ActionType.TIME_OUT_CHOICE, TrackOpWithProvider(1), false)
            ServiceLoader.getPayService()?.pay(
                context = activity,
                source = TrackPlayerRecharge.Source.TimeOutTickDialogButton
            )
            exitAction()
        }
    }

    /**
     * Confirms the kick-off: a code the config lets a play card retry dispatches the game again,
     * any other leaves the play screen with its error code.
     */
    private inner class KickOffRetry(val activity: AppCompatActivity, val errorCode: Int) : () -> Unit {
        override fun invoke() {
            // The config is a comma-separated list of error codes, trimmed. Example: "1001, 1002"
            // with errorCode 1002 retries with cloudPass. Any other code exits with reason 4.
            if ("$errorCode" in Box.getRawString(ConfigKeys.cloudpassRetryToDispatchErrorCodes, "").split(",").map { it.trim() }) {
                retryDispatch(cloudPass = true)
                return
            }
            (activity as? MainActivity)?.setExitReason(4)
            (activity as? MainActivity)?.setExitCode(errorCode)
            activity.finish()
        }
    }

    /** Back on the unknown-error dialog leaves the play screen too. */
    private class UnknownDialogListener(
        val activity: AppCompatActivity,
        val subCode: Int,
        val errorCode: Int
    ) : (BackHandlingActivity) -> Boolean {
        /**
         * Back dismisses the dialog, exits the same way confirm does, and returns true to consume
         * the key.
         */
        override fun invoke(dialog: BackHandlingActivity): Boolean {
            dialog.dismiss()
            UnknownDialogShow(activity, subCode, errorCode).invoke()
            return true
        }
    }

    /** Confirms the unknown error: leaves the play screen with its error code. */
    private class UnknownDialogShow(
        val activity: AppCompatActivity,
        val subCode: Int,
        val errorCode: Int
    ) : () -> Unit {
        override fun invoke() {
            (activity as? MainActivity)?.setExitCode(errorCode)
            activity.finish()
        }
    }

    /**
     * Both exit outcomes are ignored.
     */
    private object ComboExitListener : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {}
        override fun onFailed(code: Int, e: Exception) {}
    }

    /**
     * A new dispatch that succeeded ends the retry and starts its stream in the play screen; any
     * other answer runs the failure callback.
     */
    private class RetryDispatchSubscriber(
        val callback: () -> Unit,
        val activity: AppCompatActivity,
        val holder: BaseSdkHolder
    ) : Consumer<BaseBean<DispatchResp>> {
        override fun accept(response: BaseBean<DispatchResp>) {
            // Success needs retcode 0 and a non-empty sdk_msg. Anything else runs the failure
            // callback.
            val sdkMsg = response.data?.finish_result?.sdk_msg
            if (response.retcode != 0 || sdkMsg.isNullOrEmpty()) {
                callback()
                return
            }
            // The retry flag is cleared even when the activity is finishing. The dialog is closed
            // and the stream restarted into gameView only for a live activity.
            holder.mIsRetryDispatchGameWithCloudPass = false
            if (!activity.isFinishing && !activity.isDestroyed) {
                holder.mRetryLoadingDialog?.dismiss()
                holder.startGame(activity.findViewById(R.id.gameView), sdkMsg)
            }
        }
    }

    private class RetryDispatchErrorHandler(val callback: () -> Unit) : Consumer<Throwable> {
        /**
         * Request and network errors run the same failure callback as a bad response.
         */
        override fun accept(t: Throwable) {
            callback()
        }
    }

    /**
     * As a data class, equality covers all three fields. This is what lets remove in
     * handleOnGameData drop the found entry.
     */
    data class WebViewInfo(val name: String, val url: String, val isFullscreen: Boolean) {
        companion object {
            var runtimeDirector: RuntimeDirector? = null
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /** When the player last put off the gamepad guide, and how often in a row. */
        private var gamepadLastRefreshTime = 0L
        private var gamepadAskTimes = 0

        /** "login_enter_game" -> "loginEnterGame": the web view method a game call names. */
        private fun toCamelCase(name: String): String {
            // Example: "all_set_language" becomes "allSetLanguage". A name without underscores is
            // returned unchanged.
            val parts = name.split("_")
            return parts.first() + parts.drop(1).joinToString("") { it.replaceFirstChar { c -> c.uppercaseChar() } }
        }

        const val IME_SHOW = "ime_show"
        const val IME_INPUT = "ime_input"
        const val IME_CLOSE = "ime_close"
        const val SP_KEY_FIRST_SELECT_FLUENCY_PRIORITY_TIP_HAS_SHOWN = "key_first_select_fluency_priority_tip_has_shown"
        const val SP_KEY_FRESHER_WIZARD_HAS_SHOWN = "key_fresher_wizard_has_shown"
        const val RECONNECT_TIME = 60000L
        const val AUTO_CONNECT_TIMES = 1
        /**
         * The same literal that handleOnGameDataEvent gives an input field with no name.
         */
        const val INPUT_NAME_DEFAULT = "input_name_default_1024_112233"

        const val INIT = "Init"
        const val LOGOUT = "logout"
        const val WEBVIEW = "webview"
        const val INVOKE = "invoke"
        const val INVOKE_RETURN = "invoke_return"
        const val WEBVIEW_LOAD = "load"
        const val WEBVIEW_SHOW = "show"
        const val WEBVIEW_FINISH = "on_get_webview_page_finish"
        const val WEBVIEW_CLOSE = "on_get_webview_page_close"
        const val WEB_VIEW_ANIMATIONS_ENABLE = "info_web_view_animation_enable"
        /**
         * Fallback used by getGameKeepAliveTime when no duration is in 1..60.
         */
        private const val DEFAULT_KEEP_ALIVE_DURATION = 15
    }
}
