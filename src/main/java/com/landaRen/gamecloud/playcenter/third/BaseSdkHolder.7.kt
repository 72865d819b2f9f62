/*
 * Bridges a cloud-game SDK session to the play screen: it runs a keep-alive loop, tracks
 * no-operation periods, forwards game errors and input-method events to the view model, and
 * filters gamepad state. All UI effects go through mMainViewModel, so when it is null they are
 * skipped silently. The no-operation fields are shared by noOperationTip, noOperationEnd and
 * handleOnGameError, and the keep-alive fields by keepAlive and its per-tick block. Every method
 * first asks m__m whether it is redirected for this class key and its own index; if so,
 * invocationDispatch handles the call and the body is skipped.
 */
package com.landaren.gamecloud.playcenter.third

import android.content.Context
import appcontext.AppContextHolder
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.manager.ZennoRioStep
import com.landaren.zennorio.commonlib.utils.getAppContext
import com.landaren.zennorio.commonlib.utils.isSwitchOn
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerNoActionEnd
import com.landaren.zennorio.track.TrackPlayerNoActionStart
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import gamepad.GamepadDialog
import logger.Logger
import org.json.JSONObject
import sdk.FloatWindowHelper
import sdk.TrackReporter
import app.tools.JsonUtils
import tools.SpUtils
import tracker.ActionTracker
import java.util.concurrent.TimeUnit

abstract class BaseSdkHolder : SdkHolderService {

    /**
     * Remaining keep-alive budget: set to 5 when the loop starts or when the switch comes back on
     * after a background stretch, lowered once per keepAliveForGame call, and the loop disposes
     * itself once it drops below zero.
     */
    private var mMaxKeepAliveCount = 0

    /**
     * Cache the dispatch's trans no to
     * report tracks.
     */
    private var mDispatchTransNo: String? = null

    /**
     * The start time of the current no-operation timekeeping.
     */
    private var mNoOperationTimekeepingStartTime: Long = -1
    /**
     * Set by the first noOperationTip of an idle period, so the start track and the backdated
     * start time are recorded only once per period; cleared by noOperationEnd or
     * handleOnGameError.
     */
    private var mNoOperationTimekeeping = false

    private var keepAliveTimer: s8.c_2? = null

    private var firstUseGamepadDialog: GamepadDialog? = null
    private var lastGamepadToastTime = 0L

    /**
     * Read once when the instance is created, so later config changes are not seen by
     * interceptGamepadKeyEvent.
     */
    private var configGamepadEnable = Box.getBoolean("enable_gamepad", false)
    var isGamepadEnable = false
        get() {
            if (m__m?.isRedirect("6983c11c", 16) == true) {
                return m__m?.invocationDispatch("6983c11c", 16, this, AppContextHolder) as Boolean
            }
            return field
        }

    var isStartGameScreenSuccess = false
        get() {
            if (m__m?.isRedirect("6983c11c", 0) == true) {
                return m__m?.invocationDispatch("6983c11c", 0, this, AppContextHolder) as Boolean
            }
            return field
        }

    var mMainViewModel: MainViewModel? = null

    /**
     * Pausing is the only work done when the holder goes to the background.
     */
    override fun onBackground() {
        if (m__m?.isRedirect("6983c11c", 115) == true) {
            m__m?.invocationDispatch("6983c11c", 115, this, AppContextHolder)
            return
        }

        voxPause()
    }

    fun keepAlive(cancel: Boolean) {
        if (m__m?.isRedirect("6983c11c", 68) == true) {
            m__m?.invocationDispatch("6983c11c", 68, this, cancel)
            return
        }

        // if parameter 'cancel' is true, so cancel it directly.
        if (cancel) {
            // A disposed timer is left alone, so cancelling twice or before any start does nothing
            // beyond the log line.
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

        n8.z_2.e3(0L, 60L, TimeUnit.SECONDS, R8.b_2.e())
            .R1 { Logger.log("keepAlive disposed") }
            .X1 {
                // With the switch on throughout, the count runs 5,4,3,2,1,0,-1 across six
                // keepAliveForGame calls, and the following tick disposes the timer.
                if (mMaxKeepAliveCount < 0) {
                    Logger.log("Has arrived the max count of keepAlive")
                    keepAliveTimer?.takeIf { !it.isDisposed }?.dispose()
                    return@X1
                }
                Logger.log("keepAlive doOnNext")
                // While the switch is off the budget is not spent; only mIsInBackground is set, so
                // the next tick with the switch on refills the budget to 5 first.
                if (isSwitchOn()) {
                    if (mIsInBackground) {
                        mMaxKeepAliveCount = 5
                    }
                    mIsInBackground = false
                    keepAliveForGame()
                    // Each keep-alive also hides any pending no-operation tip by posting (false,
                    // 0).
                    mMainViewModel?.noOperationTipLiveData()?.updateValue(Pair(false, 0))
                    mMaxKeepAliveCount--
                } else {
                    mIsInBackground = true
                }
            }.C5().also {
                keepAliveTimer = it
            }
    }

    //记录一个无操作的开始
    fun noOperationTip(tipTime: Int, time: Int) {
        if (m__m?.isRedirect("6983c11c", 65) == true) {
            m__m?.invocationDispatch("6983c11c", 65, this, tipTime, time)
            return
        }

        // An idle period's start is tracked once, with the idle seconds already elapsed as
        // reported by the caller.
        if (!mNoOperationTimekeeping) {
            ActionTracker.track(
                type = ActionType.PLAYER_NO_ACTION_START,
                data = TrackPlayerNoActionStart(
                    dispatchTransNo = mDispatchTransNo ?: "",
                    closeGameTime = 300,
                    no_action_sec = time,
                ),
                isImmediately = false,
            )
            // Backdates the start by the seconds already idle, e.g. time = 30 makes the start
            // 30000 ms before now, so the end track covers the whole idle span.
            mNoOperationTimekeepingStartTime = System.currentTimeMillis() - time * 1000
        }
        mNoOperationTimekeeping = true
        var maxTime: Int
        try {
            // Values outside 10..60 fall back to 20, e.g. a configured 5 becomes 20; if reading
            // throws, maxTime is 0 and only a tipTime of 0 or less is shown.
            maxTime = Box.getInt("time_of_no_operation_tip", 20)
            if (!(maxTime in 10..60)) {
                maxTime = 20
            }
        } catch (e: Exception) {
            maxTime = 0
        }
        // The countdown tip is posted only once the remaining tipTime is within maxTime, e.g. 15
        // shows under the default 20 while 25 does not.
        if (tipTime <= maxTime) {
            mMainViewModel?.noOperationTipLiveData()?.updateValue(Pair(true, tipTime))
        }
    }

    override fun noOperationEnd() {
        if (m__m?.isRedirect("6983c11c", 66) == true) {
            m__m?.invocationDispatch("6983c11c", 66, this, AppContextHolder)
            return
        }

        // Without a running idle period nothing is tracked, so repeated or stray calls are
        // harmless.
        if (mNoOperationTimekeeping) {
            //记录一个无操作的结束
            ActionTracker.track(
                type = ActionType.PLAYER_NO_ACTION_END,
                data = TrackPlayerNoActionEnd(
                    dispatchTransNo = mDispatchTransNo ?: "",
                    totalTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mNoOperationTimekeepingStartTime),
                    closeGameTime = 300,
                    whether_pull_up = 2,
                ),
                isImmediately = false,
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

        // Apart from the redirect check, initialisation is left entirely to the supertype.
        super.init(context)
    }

    fun handleOnGameError(code: Int, alicode: String?, msg: String?) {
        if (m__m?.isRedirect("6983c11c", 54) == true) {
            m__m?.invocationDispatch("6983c11c", 54, this, code, alicode, msg)
            return
        }

        Logger.log("startGameError:code:$code, msg:$msg,p2:$alicode")
        TrackReporter.get().track(
            traceProvider = providerName(),
            trackParams = mutableMapOf(),
            trackStep = ZennoRioStep.GAME_ERROR,
            message = "code:$code,msg:$msg,alicode:$alicode,isStartGameScreenSuccess:$isStartGameScreenSuccess"
        )
        // Shows the error code, stops loading and clears the input name; the idle flag is reset
        // without a PLAYER_NO_ACTION_END track, so the next noOperationTip starts a fresh period.
        mMainViewModel?.showError(code.toString())
        mMainViewModel?.loadingLiveData()?.postValue(false)
        mMainViewModel?.inputNameLiveData()?.postValue(null)
        mNoOperationTimekeeping = false
        mMainViewModel?.noOperationTipLiveData()?.updateValue(Pair(false, 0))
    }

    fun handleOnGameDataEvent(decryptData: JSONObject, eventType: String) {
        if (m__m?.isRedirect("6983c11c", 56) == true) {
            m__m?.invocationDispatch("6983c11c", 56, this, decryptData, eventType)
            return
        }

        Logger.log("handleOnGameDataEvent")
        // Events arriving with no activity, or one that is finishing or destroyed, are dropped
        // without parsing.
        val currentActivity = activity ?: return
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            return
        }
        try {
            if (eventType == "ime_show") {
                val showData = JsonUtils.fromJson(
                    decryptData.optString("message"),
                    ImeShowData::class.java
                )
                // An empty or missing name is replaced with a fixed default before the input view
                // is shown.
                if (showData.name.isNullOrEmpty()) {
                    showData.name = "input_name_default_1024_112233"
                }
                showInputView(showData)
            } else if (eventType == "ime_close") {
                val showData = JsonUtils.fromJson(
                    decryptData.optString("message"),
                    ImeShowData::class.java
                )
                // On close the parsed name, possibly null, is posted so observers can match it
                // against the shown input.
                mMainViewModel?.inputNameLiveData()?.postValue(showData?.name)
            }
        } catch (e: Exception) {
            // Parse failures are logged and swallowed, so a malformed message never reaches the
            // caller.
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

        // With gamepad support off in config, every state passes through unintercepted.
        if (!configGamepadEnable) {
            Logger.log("onGamepadStateChanged: configEnableGamePad() = false, return false")
            return false
        }
        // The surface view is made non-focusable on the UI thread on each active-config state,
        // before any other check.
        activity?.runOnUiThread {
            mhSurfaceView?.isFocusableInTouchMode = false
            mhSurfaceView?.isFocusable = false
        }
        Logger.log("onGamepadStateChanged: buttons = $buttons, leftTrigger = $leftTrigger, rightTrigger = $rightTrigger, leftThumbX = $thumbLeftX, leftThumbY = $thumbLeftY, rightThumbX = $thumbRightX, rightThumbY = $thumbRightY")
        // 检测松开按钮事件
        val isIdle =
            buttons == 0 && leftTrigger == 0 && rightTrigger == 0 && thumbLeftX == 0 && thumbLeftY == 0 && thumbRightX == 0 && thumbRightY == 0
        // A fully released state (all buttons, triggers and sticks at 0) is always intercepted.
        if (isIdle) {
            Logger.log("onGamepadStateChanged: 松开按钮事件 return true")
            return true
        }

        // The masks below read single bits, e.g. buttons = 0x110 sets both L1 (0x100) and Start
        // (0x10), while 0x2000 alone is only B.
        val isFloatWindow = FloatWindowHelper.isFloatWindow()
        // L1
        val isWindowShow = (buttons and 0x100) != 0
        // Options / Start
        val isStart = (buttons and 0x10) != 0
        // B
        val isButtonBPressed = (buttons and 0x2000) != 0
        Logger.log("onGamepadStateChanged: buttons = $buttons, isL1Pressed = $isWindowShow, isButtonOptionsPressed = $isStart, isFloatWindow = $isFloatWindow")
        // L1 together with Start opens the shortcut panel and passes the state through, but in
        // float-window mode only while the float click view is showing, unless the first-use
        // dialog is up, which is dismissed first.
        if (mfloatBallGamePadStyleEnable && isWindowShow && isStart) {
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
        // B closes a showing first-use dialog and passes the event through.
        if (isButtonBPressed && firstUseGamepadDialog?.isShowing == true) {
            activity?.runOnUiThread {
                firstUseGamepadDialog?.dismiss()
            }
            return false
        }
        // Outside float-window mode with no click view, input is intercepted; on the first such
        // press, while the saved flag is still false, a first-use guide dialog is also shown.
        if (!isFloatClickViewShow() && !isFloatWindow) {
            // 第一次点击，显示指引，拦截事件
            if (mfloatBallGamePadStyleEnable && !SpUtils.getBoolean(
                    getAppContext(),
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
        if ((!isWindowShow || !isStart) && (firstUseGamepadDialog?.isShowing != true)
        ) {
            // Reminds the user that touch is disabled at most once every 2000 ms, e.g. presses at
            // 0 s, 1 s and 2.5 s show the toast at 0 s and 2.5 s only.
            if (mfloatBallGamePadStyleEnable && System.currentTimeMillis() - lastGamepadToastTime > 2 * 1000) {
                lastGamepadToastTime = System.currentTimeMillis()
                activity?.runOnUiThread {
                    mMainViewModel?.handleToastCmd(InterConst.TOAST_GAME,"触摸屏已禁用，打开手柄快捷面板来关闭")
                }
            }
        }
        Logger.log("onGamepadStateChanged: $isWindowShow $isStart $isFloatWindow, return false")
        return false
    }

    /**
     * Click-view visibility is read from the shared FloatViewManager instance rather than from any
     * state in this class.
     */
    fun isFloatClickViewShow(): Boolean {
        if (m__m?.isRedirect("6983c11c", 89) == true) {
            return m__m?.invocationDispatch("6983c11c", 89, this, AppContextHolder) as Boolean
        }

        return FloatViewManager.get().isClickViewShow()
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
