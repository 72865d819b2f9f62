/*
 * Base class for SDK holders that handles the close-game dialog, game exit, gamepad prompts, the
 * keep-alive interval and the no-operation timeout, using state kept in its fields. mMainViewModel
 * supplies the current activity, dispatch data and page state, so getActivity and every UI path do
 * nothing until it is set. mWebViewStack and mShowDialogBlock let a dialog request be held while a
 * non-fullscreen web view is on top. Tracking events are tagged with mDispatchTransNo, or an empty
 * string if it is null. No-operation durations are measured from mNoOperationTimekeepingStartTime.
 */
package com.landaren.gamecloud.playcenter.third

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.commonlib.bean.GamepadType
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.ZennoRioStep
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.richTap.RichTapManager
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackExit
import com.landaren.zennorio.track.TrackHelper
import com.landaren.zennorio.track.TrackPlayerNoActionEnd
import com.landaren.zennorio.track.TrackPlayerNoActionOutKnockWindow
import com.landaren.gamecloud.playcenter.bean.IPLocation
import com.landaren.gamecloud.playcenter.entity.GameKeepAliveBean
import com.landaren.gamecloud.playcenter.main.MainViewModel
import dialog.GamepadDialog
import dialog.RetryLoadingDialog
import java.util.Stack
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import factory.DialogFactory
import tracking.JobHelper
import logging.Logger
import app.config.StringStore
import session.ClientFlagUtil
import session.GameSessionInfo
import session.TrackReporter
import sdkconfig.CloudSdkPatchDialogConfig
import debug.DebugSettings
import utils.isDebugPanelEnabledOrDefault

abstract class BaseSdkHolder : SdkHolderService {
    var mReconnectManager: ReconnectManager? = null
    var mRetryLoadingDialog: RetryLoadingDialog? = null
    /**
     * Holds at most one deferred dialog call. Each deferral overwrites it, so only the latest
     * request is kept. It starts as a no-op.
     */
    var mShowDialogBlock: () -> Unit = {}
    /**
     * Only the top record matters here: a non-fullscreen web view on top makes
     * dialogCloseGameClick defer instead of show.
     */
    val mWebViewStack = Stack<WebViewRecord>()

    var mGamepadType: GamepadType = GamepadType.PS4
    var mGameEventKeepAliveWebViewName: String = ""

    var mGameDataReportFilterSet: Set<Long> = mutableSetOf()

    fun dialogCloseGameClick(
        type: Int,
        dialogCloseGameClickActionCode: Int,
        onConfirmClickBlock: () -> Unit = {}
    ) {
        // While a non-fullscreen web view is on top, the dialog is deferred into mShowDialogBlock
        // instead of shown. The replayed call passes the same onConfirmClickBlock.
        if (mWebViewStack.isNotEmpty() && !mWebViewStack.peek().isFullscreen()) {
            // 暂存弹窗逻辑，此时不直接显示
            mShowDialogBlock = {
                dialogCloseGameClick(type, dialogCloseGameClickActionCode, onConfirmClickBlock)
            }
        } else {
            getActivity()?.let {
                // The dialog is built with a CloseGameListener, then setConfirmListener is called
                // with a ConfirmClickListener that also gets the dialog and onConfirmClickBlock.
                // That is the only path by which the caller's block reaches the dialog.
                val commonDialog = DialogFactory.createDialog(
                    activity = it,
                    type = type,
                    confirmListener = CloseGameListener(
                        activity = it,
                        dialogCloseGameClickActionCode = dialogCloseGameClickActionCode,
                        type = type
                    )
                )
                commonDialog?.setConfirmListener(
                    ConfirmClickListener(
                        activity = it,
                        dialogCloseGameClickActionCode = dialogCloseGameClickActionCode,
                        type = type,
                        commonDialog = commonDialog,
                        onConfirmClickBlock = onConfirmClickBlock
                    )
                )
                // createDialog may return null. Then nothing is shown, but pages is still posted
                // null.
                commonDialog?.show()
                mMainViewModel?.pages?.postValue(null)
            }
        }
    }


    /**
     * Game teardown. The exit track event is sent before clearSession and before GameSessionInfo
     * is reset. mDispatchTransNo is not cleared here, so it still tags the event.
     */
    override fun exitGame(exitCode: Int, errorCode: Int) {
        Logger.log("exitGame")
        isStartGameScreenSuccess = false
        mMainViewModel?.setGameRunning(false)
        // An alert is reported only for a non-zero errorCode. A normal exit sends only the
        // QUIT_GAME track.
        if (0 != errorCode) {
            TrackReporter.instance.reportAlert(
                AlertSerial.GAME_EXCEPTION_ERROR,
                "游戏异常退出($errorCode)",
                errorCode
            )
        }
        // 退出游戏时也需打点exit动作
        JobHelper.telecomDataTrack(
            ActionType.QUIT_GAME, TrackExit(
                code = exitCode,
                errorCode = errorCode,
                sessionId = mDispatchTransNo ?: ""
            )
        )
        mMainViewModel?.clearSession()
        keepAlive(true)
        keepGameAlive(true, 0)
        mOpenGameKeepAliveBean = null
        StringStore.setValue("")
        TrackReporter.instance.track(providerName(), mutableMapOf(), ZennoRioStep.EXIT_GAME)
        comboExit()
        // 清除GameSessionInfo
        GameSessionInfo.setUserId("")
        // Session fields are blanked, except region, which is reset to "-".
        GameSessionInfo.setGameId("")
        GameSessionInfo.setSessionId("")
        GameSessionInfo.setRegion("-")
        GameSessionInfo.setClientType("")
        ClientFlagUtil.setFlag("0")
        IPLocation.gIsAlert = false
        TrackHelper.clear()
        RichTapManager.release()

    }


    /**
     * Open so subclasses can replace the haptic effect. By default it forwards both values to
     * RichTapManager unchanged.
     */
    open fun gameRichTap(richTapType: Int, richTapParam: String?) {
        RichTapManager.playEffect(richTapType, richTapParam)
    }

    var mDispatchTransNo: String? = null

    var mOpenGameKeepAliveBean: GameKeepAliveBean? = null
    var lastGamepadToastTime = 0L
    var configGamepadEnable = false

    var firstUseGamepadDialog: GamepadDialog? = null

    fun gamepadShortcutKey() {
        getActivity()?.runOnUiThread {
            // The activity is read again inside the runnable because it may be gone by the time
            // the UI thread runs it.
            val activity = getActivity() ?: return@runOnUiThread
            val lastRefreshTime = (GlobalData.getValue(
                Constant.CloudSdkConstant.KEY_GAMEPAD_LAST_REFRESH_TIME,
                0L
            ) as Long)

            // The ask counter resets once more than 2 hours (7,200,000 ms) have passed since the
            // last refresh. The stored time defaults to 0, so with no stored time the counter is
            // always reset.
            if (System.currentTimeMillis() - lastRefreshTime > (2 * 60 * 60 * 1000)) {
                GlobalData.setValue(
                    Constant.CloudSdkConstant.KEY_GAMEPAD_ASK_TIMES,
                    0
                )
            }

            val askTimes = (GlobalData.getValue(
                Constant.CloudSdkConstant.KEY_GAMEPAD_ASK_TIMES,
                0
            ) as Int)

            // With the patch dialog config off, every call passes this gate. With it on, the call
            // passes only if more than click_gamepad_tips_interval seconds have passed since the
            // last prompt; an interval of 10 needs more than 10,000 ms. The gate also requires
            // getMfloatBallGamePadStyleEnable.
            if (getMfloatBallGamePadStyleEnable()
                && (!CloudSdkConfig.cloudSdkPatchDialogConfig.isOn
                        || (CloudSdkConfig.cloudSdkPatchDialogConfig.isOn
                        && System.currentTimeMillis() - lastGamepadToastTime > TimeUnit.SECONDS.toMillis(
                    CloudSdkConfig.cloudSdkPatchDialogConfig.gamepadDialogConfig.click_gamepad_tips_interval.toLong()
                )))
            ) {
                // The timestamp is set before choosing between dialog and toast, so both count
                // toward the interval.
                lastGamepadToastTime = System.currentTimeMillis()

                // The guide dialog needs configGamepadEnable, the config on, and askTimes below
                // profile_guide_dialog_max. Otherwise a 1.5 s toast is shown.
                if (configGamepadEnable && CloudSdkConfig.cloudSdkPatchDialogConfig.isOn && askTimes < CloudSdkConfig.cloudSdkPatchDialogConfig.gamepadDialogConfig.profile_guide_dialog_max
                ) {
                    if (firstUseGamepadDialog?.isShowing() != true) {
                        // The dialog is built once and reused. Its onCancel captured askTimes when
                        // it was built, so later cancels write that same value plus one.
                        if (firstUseGamepadDialog == null) {
                            firstUseGamepadDialog =
                                GamepadDialog.show(
                                    activity,
                                    "试试手柄特色体验吧！!!",
                                    true,
                                    "去设置",
                                    "稍后设置",
                                    onCancel = {
                                        GlobalData.setValue(
                                            Constant.CloudSdkConstant.KEY_GAMEPAD_ASK_TIMES,
                                            askTimes + 1
                                        )

                                        GlobalData.setValue(
                                            Constant.CloudSdkConstant.KEY_GAMEPAD_LAST_REFRESH_TIME,
                                            System.currentTimeMillis()
                                        )
                                    },
                                    onConfirm = {
                                        val gamepadSheetDialogFragment = GamepadSheetDialogFragment(
                                            mMainViewModel?.getDispatchData()?.apiDomains
                                        )
                                        gamepadSheetDialogFragment.show(activity)
                                    }
                                )
                        } else {
                            firstUseGamepadDialog?.show(activity)
                        }
                    }
                } else {
                    SimpleToast.instance.show("使用游戏手柄，体验手柄特色哦~", activity, 1500)
                }
            }
        }
    }

    var mNoOperationTimekeeping = false
    var mNoOperationTimekeepingStartTime = -1L
    var mKeepAliveTime = 5

    /**
     * Resolves the keep-alive value and caches it in mKeepAliveTime. A non-empty debug value wins
     * when the debug panel is enabled. Its toInt runs outside the try, so a non-numeric debug
     * value throws from this method.
     */
    fun getBoxKeepAliveTime(): Int {
        if (isDebugPanelEnabledOrDefault()) {
            if (DebugSettings.keepAliveTime.isNotEmpty()) {
                mKeepAliveTime = DebugSettings.keepAliveTime.toInt()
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
            // A missing or malformed config leaves mKeepAliveTime unchanged: 5 at first, or
            // whatever an earlier call stored.
            Logger.log("getBoxKeepAliveTime error: mKeepAliveTime = $mKeepAliveTime")
        }
        return mKeepAliveTime
    }

    /**
     * Default has no patch dialog config; subclasses may override.
     */
    override fun getCloudSdkPatchDialogConfig(): CloudSdkPatchDialogConfig? {
        return null
    }

    var mBackToAppTimestamp: Long? = null
    var mBackgroundTriggerCode: Int? = null
    var mIsRetryDispatchGameWithCloudPass = false

    fun getMfloatBallGamePadStyleEnable(): Boolean {
        // The string check always holds, so the result depends only on mGamepadType being
        // LOGITECH.
        return mGamepadType == GamepadType.LOGITECH && "hk4e_cn".contains("hk4e")
    }

    fun getActivity(): AppCompatActivity? {
        // Null whenever mMainViewModel is unset.
        return mMainViewModel?.currentActivity()
    }

    var mEnableSuperResolution = false

    /**
     * 长时间无操作
     */
    fun handleLongTimeNoOperation(type: Int, show: Boolean) {
        mNoOperationTimekeeping = false
        // Duration is whole seconds since the start time. For example, a start of 1,000,000 ms and
        // a now of 1,365,000 ms report 365. noOpTime is fixed at 300 and realDuration at 1.
        JobHelper.telecomDataTrack(
            type = ActionType.PLAYER_NO_ACTION_END,
            data = TrackPlayerNoActionEnd(
                sessionId = mDispatchTransNo ?: "",
                duration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mNoOperationTimekeepingStartTime),
                noOpTime = 300,
                realDuration = 1
            )
        )
        if (show) {
            // Action code 8 is passed to the close-game dialog. The knock-window event is built
            // when the confirm block runs, so its duration also covers the time the dialog was
            // open or deferred.
            dialogCloseGameClick(type, 8, {
                JobHelper.telecomDataTrack(
                    type = ActionType.PLAYER_NO_ACTION_OUT_KNOCK_WINDOW,
                    data = TrackPlayerNoActionOutKnockWindow(
                        sessionId = mDispatchTransNo ?: "",
                        duration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mNoOperationTimekeepingStartTime),
                        noOpTime = 300
                    )
                )
            })
        }
    }

    var mMainViewModel: MainViewModel? = null

    override var isStartGameScreenSuccess: Boolean = false

    var surfaceView: FrameLayout? = null
    var lastLoginPayIndex = -999999

    companion object
}
