/*
 * Holds per-session state for a cloud game SDK host and runs the recovery and debug flows around
 * it. Fields track stream success, retry and reconnect status, idle timing, weak-network and
 * performance check queues, web view records and gamepad flags. resetMemberVariable returns them
 * to start values and re-reads several limits from Box config. retryDispatch tears down the
 * current session, shows a loading dialog and requests a new dispatch through GameDispatchApi;
 * every failure path goes through one callback that finishes the activity. The public methods
 * handle combo account exit, float-ball icon refresh, and debug-only game data and keep-alive
 * triggers.
 */
package com.landaren.gamecloud.playcenter.third

import app.config.CloudConstants
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.utils.observeOnMain
import com.landaren.zennorio.interfaces.RetrofitClient
import com.landaren.zennorio.interfaces.RetryDispatchFailedEvent
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.gamecloud.torvinor.sdkholder.TorviNorHolderFactory
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.gamecloud.playcenter.utils.NetStateManager
import api.GameDispatchApi
import config.PlayCenterManager
import dialog.LoadingDialog
import i18n.LanguageManager
import lifecycle.bindLifecycle
import log.Logger
import queue.TipQueue
import resources.R
import session.GameSessionInfo
import app.tools.JsonUtils
import utils.RxBus
import utils.isDebugMode
import utils.isDebugPanelEnabled
import java.lang.reflect.Method
import java.util.Stack
import java.util.concurrent.TimeUnit

abstract class BaseSdkHolder : SdkHolderService {

    companion object

    /**
     * resetMemberVariable sets this to null only after setting its started and gamepad flags to
     * false, so observers see the reset before the reference is dropped.
     */
    private var mMainViewModel: MainViewModel? = null
    var mRetryLoadingDialog: LoadingDialog? = null
    /**
     * retryDispatch sets this to true when a retry starts, and its failure callback sets it back
     * to false. While it is true, retryDispatch returns at once, so a second trigger cannot open a
     * second dialog or send a second request.
     */
    var mIsRetryDispatchGameWithCloudPass = false //重连是否在进行中
    private var isStartGameScreenSuccess = false //游戏是否拉流成功过
    private var mDispatchTransNo: String? = null
    private var mEnableSuperResolution: Boolean = false

    /**
     * retryDispatch reads this and cancels a reconnect that is still running before it starts the
     * new dispatch.
     */
    private var mReconnectManager: ReconnectManager? = null

    /**
     * 记录用户登录/支付的标志位
     */
    private var lastLoginPayIndex = -999999

    /**
     * 是否开启无操作计时
     */
    private var mNoOperationTimekeeping = false

    // 无操作计时开始时间
    private var mNoOperationTimekeepingStartTime = -1L

    // 回到App的时间记录
    private var mBackToAppTimestamp: Long? = null
    // App切后台标志位
    private var mBackgroundTriggerCode: Int? = null

    /**
     * 用于判断网络状态的长度
     */
    private var mBadNetworkQueueLength = Box.getInt("length_point_queue", 180)

    // 长度为N大幅卡顿埋点分析队列
    private var mBadNetworkQueue: PointCheckQueue? = null

    // 长度为N大幅卡顿埋点分析队列V2
    private var mBadNetworkQueueV2: PointCheckQueue? = null

    // 统计大幅卡顿埋点V2累加次数
    private var mBadNetworkQueueV2Count = 0

    // 用于显示弱网tip的队列
    private lateinit var mBadNetworkTipQueue: TipQueue

    // 用于显示弱网tip的队列V2
    private lateinit var mBadNetworkTipQueueV2: TipQueue

    // 弱网比例，用于判断是否显示弱网提示
    private var mBadNetworkRatio = Box.getFloat("ratio_show_bad_network_tip", 0.6f)

    // 是否开启弱网提示
    private var mEnableBadNetworkTip: Boolean = Box.getBoolean("enable_bad_network_tip", false)

    // 已加载的webView记录
    private lateinit var mWebViewLoaded: MutableList<WebViewRecord>

    // webView的堆栈
    private lateinit var mWebViewStack: Stack<WebViewRecord>

    // 原生弹框的回调
    private lateinit var mShowDialogBlock: () -> Unit

    /**
     * 建议云游卡顿的队列
     */
    private var mBadPerformanceQueue: PointCheckQueue? = null

    /**
     * 用于显示建议云游卡顿的队列
     */
    private lateinit var mBadPerformanceTipQueue: TipQueue

    /**
     * 是否开启了手柄功能
     */
    private var isGamepadEnable = false

    /**
     * 是否支持了手柄功能
     */
    private var configGamepadEnable = false

    /**
     * 游戏事件的webView名称
     */
    private lateinit var mGameEventKeepAliveWebViewName: String

    /**
     * 游戏事件上报的过滤器
     */
    private lateinit var mGameDataReportFilterSet: MutableSet<Long>

    private fun onKeepGameAliveCanceled() {
        Logger.d(
            "keepGameAlive has been canceled",
        )
        // When keep-alive is cancelled, this writes state 0 into GameSessionInfo.
        GameSessionInfo.setKeepAliveState(0)
    }

    private fun invokeKeepGameAliveCallback(l: (Any?) -> Unit, p: Any?) {
        // Passes p straight to l and returns the Unit result of l.
        return l.invoke(p)
    }

    private fun paramsMatch(method: Method, params: List<Any>): Boolean {
        // The argument count must match first, so a one-parameter method never matches a
        // two-element list.
        if (method.parameterTypes.size != params.size) return false
        for (i in params.indices) {
            val paramType = method.parameterTypes[i]
            // Arguments arrive boxed, so a primitive parameter is compared with the primitive type
            // of the argument's class. An Int argument gives int and matches an int parameter, but
            // a Long argument gives long and does not. Reference parameters use isInstance, so
            // subclasses match.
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
     * Returns every session field to its start value. Box-backed values are re-read (queue length
     * 180, ratio 0.6 and tip switch false by default), so config changes take effect at the next
     * reset. The web view list and stack get new instances, while the tip queues and the report
     * filter set are cleared in place.
     */
    private fun resetMemberVariable() {
        isStartGameScreenSuccess = false
        // These view-model writes must run before mMainViewModel is set to null below; otherwise
        // the safe calls would skip them.
        mMainViewModel?.setGameStarted(false)
        mMainViewModel?.gamepadEnabledLiveData?.value = false
        mMainViewModel = null
        mDispatchTransNo = null
        mEnableSuperResolution = false
        mReconnectManager = null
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
        mBadNetworkTipQueue.clear()
        mBadNetworkTipQueueV2.clear()
        mBadNetworkRatio = Box.getFloat("ratio_show_bad_network_tip", 0.6f) // 用于弱网提示
        mEnableBadNetworkTip = Box.getBoolean("enable_bad_network_tip", false) // 用于控制是否要弱网提示
        mWebViewLoaded = mutableListOf()
        mWebViewStack = Stack()
        mShowDialogBlock = {}
        mBadPerformanceQueue = null
        mBadPerformanceTipQueue.clear()
        isGamepadEnable = false
        // Gamepad support is read again from PlayCenterManager instead of being set to false.
        configGamepadEnable = PlayCenterManager.isGamepadConfigEnabled()
        mGameEventKeepAliveWebViewName = ""
        mGameDataReportFilterSet.clear()
        NetStateManager.reset()
    }

    /**
     *  重连
     */
    private fun retryDispatch(cloudPass: Boolean = false) {
        // Order of steps: guard, exit the current SDK session, check the activity, cancel any
        // reconnect, mark the retry as in progress, show the dialog, then request a dispatch. The
        // flag stays true until the failure callback clears it.
        Logger.d("retryDispatch begin")
        // 防止重复触发
        if (mIsRetryDispatchGameWithCloudPass) {
            return
        }
        // 先关闭当前的session
        cloudSdkExitGame()
        // If there is no activity, the retry is skipped after the session has already been exited.
        // A finishing or destroyed activity returns before the flag is set, so a later retry is
        // still allowed.
        activity?.let {
            if (it.isFinishing || it.isDestroyed) {
                return
            }
            if (mReconnectManager?.isReconnecting() == true) mReconnectManager?.cancelReconnect()
            mIsRetryDispatchGameWithCloudPass = true
            // Posting null only signals reconnectEvent observers; it carries no data.
            mMainViewModel?.reconnectEvent?.postValue(null)

            // Kept in a field so the failure callback can dismiss it later.
            mRetryLoadingDialog = LoadingDialog(
                it,
                LanguageManager.getString("playcard_ingame_redispatch_loading_title"),
                isCancelable = true,
                useLoadingViewTrick = true,
                backgroundResId = R.drawable.bg_comm_black_bg_round9,
                textColorResId = R.color.white_alpha_100,
                styleResId = R.style.FadeAnimationDialog,
                loadingAnimResId = R.drawable.loading_white,
            ).apply {
                show()
            }
            // Shared failure path for a missing request body, the subscriber and the error
            // handler. It always clears the flag. It dismisses the dialog and finishes the
            // activity only if the activity is still alive, and it posts RetryDispatchFailedEvent
            // only for cloudPass retries.
            val callback: () -> Unit = {
                Logger.d("retryDispatch: retryDispatch failure")
                mIsRetryDispatchGameWithCloudPass = false
                if (!it.isFinishing && !it.isDestroyed) {
                    mRetryLoadingDialog?.dismiss()
                    it.finish()
                    if (cloudPass) {
                        RxBus.post(RetryDispatchFailedEvent())
                    }
                }
            }
            // A null body from PlayCenterManager fails the retry at once, with no network call.
            val body = PlayCenterManager.getDispatchRequestBody() ?: run {
                callback()
                return
            }
            // The response is observed on the main thread and bound to the activity lifecycle.
            // RetryDispatchSubscriber receives the callback, the activity and this holder.
            observeOnMain(
                RetrofitClient.create(GameDispatchApi::class.java).request(
                    body = body,
                ),
            ).E5(
                RetryDispatchSubscriber(
                    callback,
                    it,
                    this,
                ),
                RetryDispatchErrorHandler(callback),
            ).bindLifecycle(it)
        }
    }

    /**
     * 根据手柄样式开关更新悬浮球图标
     */
    fun changeFloatViewIconState() {
        // Nothing happens while mfloatBallGamePadStyleEnable is false. Otherwise the refresh is
        // posted to the UI thread, so callers on background threads still update views on that
        // thread.
        if (!mfloatBallGamePadStyleEnable) return
        activity?.runOnUiThread {
            refreshFloatViewIcon()
        }
    }

    /**
     * combo退出
     */
    fun comboExit() {
        // Only when CloudConstants.isHkCnChannel is set does it first send
        // info_web_view_animation_enable with "false" and -1 through TorviNorManager.
        if (CloudConstants.isHkCnChannel) {
            TorviNorManager.getInstance().invoke(
                "info_web_view_animation_enable",
                "false",
                -1,
            )
        }
        // If accountModule() returns null, the exit call is skipped, but the deferred deeplink is
        // still cleared and isComboLoggedIn is still set to false.
        MHYCombo.accountModule()?.exitGame(ComboExitListener())
        TorviNorHolderFactory.getTorviNorHolder()?.clearDeferredDeeplink()
        CloudConstants.isComboLoggedIn = false
    }

    /**
     * Exceptions from parsing or from handleOnGameData propagate to the caller; the annotation
     * declares them for Java callers.
     */
    @Throws(Exception::class)
    fun debugGameData(decrypt: String) {
        if (isDebugMode()) {
            // Outside debug mode nothing happens. JSON that parses to null returns silently;
            // otherwise both the entity and the raw string go to handleOnGameData.
            val entity = JsonUtils.fromJson(decrypt, GameDataEntity::class.java) ?: return
            handleOnGameData(entity, decrypt)
        }
    }

    fun debugKeepAlive(canceled: Boolean) {
        // Needs the activity to exist and report that the debug panel is enabled. A null activity
        // compares as not true, so nothing runs.
        if (activity?.isDebugPanelEnabled() == true) {
            if (canceled) {
                // The run block turns a disposed timer into null, so dispose() runs only on a live
                // one.
                debugKeepAliveTimerDisposable?.run {
                    if (!isDisposed) {
                        this
                    } else null
                }?.apply {
                    dispose()
                }
                Logger.d("Cancel debugKeepAlive.")
            } else {
                // Same live check as above. A live timer only logs that it has already started.
                // Because apply returns its non-null receiver, only a null or disposed timer falls
                // through ?: and creates a new chain.
                debugKeepAliveTimerDisposable?.run {
                    if (!isDisposed) {
                        this
                    } else null
                }?.apply {
                    Logger.d("debugKeepAlive has started.")
                } ?: run {
                    // The new chain is stored here so a later cancel call can dispose it. The R1
                    // lambda calls onDebugKeepAliveTimerFinished, and the X1 lambda logs and calls
                    // keepAliveForGame.
                    debugKeepAliveTimerDisposable =
                        n8.z_2.e3(
                            0L,
                            30L,
                            TimeUnit.SECONDS,
                            R8.b_2.e(),
                        ).R1 {
                            onDebugKeepAliveTimerFinished()
                        }.X1 {
                            Logger.d("debugKeepAlive doOnNext")
                            keepAliveForGame()
                        }.C5()
                }
            }
        }
    }

    /**
     * Null until the first debugKeepAlive call without cancel; a stored value that is not disposed
     * stops a second chain from being created.
     */
    private var debugKeepAliveTimerDisposable: s8.c_2? = null

}
