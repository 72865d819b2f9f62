package com.landaren.gamecloud.playcenter.third

import android.widget.FrameLayout
import com.landaren.zennorio.commonlib.bean.GamepadType
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.entity.GameKeepAliveBean
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import common.AppContextHolder
import app.config.CloudConstants
import dialog.GamepadDialog
import dialog.LoadingDialog
import floatview.FpsOptionStore
import log.Logger
import app.report.ReportData
import res.StringResources
import rx.Disposable
import tip.TipThrottle
import util.PreferenceHelper
import java.util.Collections
import java.util.Stack

abstract class BaseSdkHolder : SdkHolderService {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        const val IME_SHOW = "ime_show"
        const val IME_INPUT = "ime_input"
        const val IME_CLOSE = "ime_close"
        const val SP_KEY_FIRST_SELECT_FLUENCY_PRIORITY_TIP_HAS_SHOWN = "key_first_select_fluency_priority_tip_has_shown"
        const val SP_KEY_FRESHER_WIZARD_HAS_SHOWN = "key_fresher_wizard_has_shown"
        const val RECONNECT_TIME = 60000L
        const val AUTO_CONNECT_TIMES = 1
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
    }

    var configGamepadEnable = false
    var isGamepadEnable = false
    var firstUseGamepadDialog: GamepadDialog? = null
    var lastGamepadToastTime: Long = 0
    private val KIBANA_BLACK_LIST_FUNC: MutableList<String> = mutableListOf(
        "cloud_transmit_data",
        "cloud_set_data",
        "cloud_get_data",
    )
    private val KIBANA_BLACK_LIST_SDK_FUN: MutableList<String> = mutableListOf(
        "login_enter_game",
        "login_will_enter_game",
    )
    private var lastLoginPayIndex = -999999
    private var mNoOperationTimekeeping: Boolean = false
    private var mNoOperationTimekeepingStartTime: Long = -1L
    private var keepAliveTimer: Disposable? = null
    private var gameKeepAliveTimer: Disposable? = null
    private var debugKeepAliveTimerDisposable: Disposable? = null
    private var mKeepAliveTime: Int = 5
    private var mOpenGameKeepAliveBean: GameKeepAliveBean? = null
    private var mMainViewModel: MainViewModel? = null
    private var mGamepadType = GamepadType.PS4
    private var isStartGameScreenSuccess = false
    private var mIsInBackground = false
    private var mBackgroundTriggerCode: Int? = null
    private var mBackToAppTimestamp: Long? = null
    private var mDispatchTransNo: String? = null // 调度接口的订单号
    // 是否正在重试调度游戏（使用cloudPass登录）
    private var mIsRetryDispatchGameWithCloudPass = false
    // 重试loading
    private var mRetryLoadingDialog: LoadingDialog? = null
    private var mBadNetworkQueue: PointCheckQueue? = null
    private var mBadNetworkQueueV2: PointCheckQueue? = null
    private var mBadNetworkQueueV2Count = 0 // 记录点的次数，不超过10次时不记录点
    private var mBadNetworkQueueLength  = Box.getInt("length_point_queue", 180)
    private val mBadNetworkTipQueue: TipThrottle = TipThrottle("bad_network")
    private val mBadNetworkTipQueueV2: TipThrottle = TipThrottle("bad_network_v2")
    private var mBadNetworkRatio    = Box.getFloat("ratio_show_bad_network_tip", 0.6f)
    private var mEnableBadNetworkTip = Box.getBoolean("enable_bad_network_tip", false)
    var mEnableSuperResolution = false
    private var mWebViewLoaded: MutableList<WebViewRecord> = mutableListOf()
    private var mWebViewStack: Stack<WebViewRecord> = Stack()
    var mShowDialogBlock:Function0<Unit> = {}
    var surfaceView: FrameLayout? = null
    private var mBadPerformanceQueue: PointCheckQueue? = null
    private val mBadPerformanceTipQueue: TipThrottle = TipThrottle("bad_performance")

    private var mGameEventKeepAliveWebViewName: String = ""
    /**
     * Each single call on this set is synchronized, but iterating over it still needs a lock on
     * the set itself.
     */
    private var mGameDataReportFilterSet: MutableSet<Long> =
        Collections.synchronizedSet(mutableSetOf())
    // 保活和游戏保活策略
    private var mMaxKeepAliveCount: Int = 5
    private var mMaxGameKeepAliveCount: Int = 15
    private var mReconnectManager: ReconnectManager? = null

    private fun badNetworkTipCanReduceImageQuality(): Boolean {
        val runtimeDirector = m__m
        // When m__m is set and reports a redirect for index 85, its dispatched result replaces the
        // body below; the other methods follow the same pattern with their own index.
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 85)) {
            return runtimeDirector.invocationDispatch(
                "6983c11c",
                85,
                this,
                AppContextHolder
            ) as Boolean
        }
        // With no fps options, or only one that is already selected, the tip can only offer a
        // lower quality if the last chosen fps differs from the lowest fps. Missing or
        // non-positive values count as 60, so two unset values give 60 == 60 and return false.
        if (FpsOptionStore.getOptions().isEmpty() || FpsOptionStore.getOptions().singleOrNull()?.selected == true) {
            val lastSelectFps = PreferenceHelper.getInt(getActivity(), "mihoyo_app_last_select_fps")
            return (lastSelectFps?.takeIf { it > 0 } ?: 60) != (PreferenceHelper.getInt(
                getActivity(),
                "mihoyo_app_lowest_fps"
            )?.takeIf { it > 0 } ?: 60)
        }
        return true
    }

    private fun checkBadNetwork(statsRecord: ReportData) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 80)) {
            runtimeDirector.invocationDispatch("6983c11c", 80, this, statsRecord)
            return
        }
        // 总开关
        if(!this.mEnableBadNetworkTip) { return }
        // The queue length must be in 1..600 and the ratio in 0..1, otherwise no point is recorded
        // at all.
        mBadNetworkQueueLength.let { length ->
            if (length <= 0 || length > 600 || mBadNetworkRatio < 0f || mBadNetworkRatio > 1f) {
                // 数值不合法时忽略记录
                return
            }
            // The queue is sized once, on first use, so later changes to mBadNetworkQueueLength do
            // not resize it.
            val queue = mBadNetworkQueue ?: PointCheckQueue(length, "BAD_NETWORK").also {
                mBadNetworkQueue = it
            }
            // A rank of 3 or more counts as a bad point.
            val point = if (statsRecord.rank >= 3) {
                PointCheckQueue.PointHandle.BAD
            } else {
                PointCheckQueue.PointHandle.GOOD
            }
            queue.add(point)
            if (queue.shouldTip(mBadNetworkRatio)) {
                // The window is cleared even when the throttle blocks the tip, so the next tip
                // needs a whole new run of points.
                queue.clear()
                if (mBadNetworkTipQueue.canShow()) {
                    mBadNetworkTipQueue.markShown(System.currentTimeMillis())
                    mMainViewModel?.noticeLiveData?.emit(
                        getBadNetworkNoticeInfo()
                    )
                }
            }
        }
    }

    private fun checkBadNetworkV2(statsRecord: ReportData) {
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
            // Capping at 20 keeps the counter above the skip limit of 10 without letting it grow
            // forever.
            if (mBadNetworkQueueV2Count < 20) {
                mBadNetworkQueueV2Count ++
            }
            Logger.log("checkBadNetworkV2: mBadNetworkQueueV2Count = $mBadNetworkQueueV2Count")
            if (mBadNetworkQueueV2Count <= 10) {
                return
            }
            // This queue is separate from the first one but uses the same "BAD_NETWORK" tag.
            val queue = mBadNetworkQueueV2 ?: PointCheckQueue(length, "BAD_NETWORK").also {
                mBadNetworkQueueV2 = it
            }
            // A point is good only when count - level <= 5 and count - height <= 7. For example,
            // count 60, level 56 and height 54 give 4 and 6, which is a good point.
            queue.add(
                if (statsRecord.count - statsRecord.level <= 5 &&
                    statsRecord.count - statsRecord.height <= 7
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
                if (mBadNetworkTipQueueV2.canShow()) {
                    mBadNetworkTipQueueV2.markShown(System.currentTimeMillis())
                    mMainViewModel?.noticeLiveData?.emit(
                        getBadNetworkNoticeInfoV2()
                    )
                }
            }
        }
    }

    private fun checkBadPerformance(statsRecord: ReportData) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 84)) {
            runtimeDirector.invocationDispatch("6983c11c", 84, this, statsRecord)
            return
        }
        if (CloudConfig.isPerformanceTipDisabled()) { return }
        if (!mEnableSuperResolution) { return }
        // With the preference off, the queue is dropped, so turning it back on starts an empty
        // window that uses the current length setting.
        if (!SPUtils.getSharedPreferences().getBoolean(CloudConstants.getBadPerformanceTipKey(), false)) {
            mBadPerformanceQueue = null
            return
        }
        val enable = Box.getBoolean("enable_bad_fps_tip", true)
        if (!enable) { return }
        // A length outside 1..600 falls back to 60.
        val queue = mBadPerformanceQueue ?: PointCheckQueue(
            Box.getInt("fps_length_point_queue", 60).takeIf { it in 1..600 } ?: 60,
            "BAD_PERFORMANCE"
        ).also { mBadPerformanceQueue = it }
        // The threshold must lie strictly between 0 and 1, otherwise 0.15 is used.
        val badPointRatio = Box.getFloat("fps_bad_point_threshold", 0.15f)
            .takeIf { it > 0f && it < 1f } ?: 0.15f
        Logger.log("BAD_PERFORMANCE check,  (${statsRecord.count}) - (${statsRecord.height}) > (${statsRecord.count} * $badPointRatio) ?")
        // With count 60, height 50 and ratio 0.15, 60 - 50 = 10 is greater than 9, so the point is
        // bad.
        if (statsRecord.count - statsRecord.height > statsRecord.count * badPointRatio) {
            queue.add(PointCheckQueue.PointHandle.BAD)
        } else {
            queue.add(PointCheckQueue.PointHandle.GOOD)
        }
        // The ratio is read again on every record. A value outside 0..1 falls back to 0.8.
        val ratio = Box.getFloat("ratio_show_bad_fps_tip", 0.8f)
            .takeIf {
                it >= 0f && it <= 1f
            } ?: 0.8f
        if (queue.shouldTip(ratio)) {
            queue.clear()
            if (mBadPerformanceTipQueue.canShow()) {
                mBadPerformanceTipQueue.markShown(System.currentTimeMillis())

                mMainViewModel?.noticeLiveData?.emit(
                    MainActivity.ToastConfig(
                        StringResources.getString("tip_render_performence_insufficient"),
                        StringResources.getString("game_change_bitrate"),
                        { },
                        countDown = 7,
                        timerDisplay = true,
                        cancelText = null,
                        noticeType = 14
                    )
                )
            }
        }
    }

    private fun changeFloatViewIconState() {
        // The redirect check runs inside the UI-thread block, so a dispatched replacement also
        // runs on the UI thread, with a null receiver.
        runOnUIThread {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6983c11c", 135)) {
                runtimeDirector.invocationDispatch("6983c11c", 135, null, AppContextHolder)
                return@runOnUIThread
            }
            FloatViewManager.instance.refreshIcon()
        }
    }
}
