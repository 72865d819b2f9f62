/*
 * Holds shared state for a game-session SDK holder and turns its callbacks into dialogs, notices
 * and view-model updates for the current activity. Every setter and method first reads the
 * companion's m__m. When it is set and isRedirect is true for key "6983c11c" and that member's
 * index, the arguments go to invocationDispatch and the member returns without running its own
 * body or storing the value. Otherwise dialogs are built on activity, and values such as IME data,
 * top notices and UGC level ids are pushed into mMainViewModel. The top of mWebViewStack decides
 * whether an error dialog shows now or is parked in mShowDialogBlock.
 */
package com.landaren.gamecloud.playcenter.third

import helper.DialogHelper
import localization.StringResolver
import tracker.TrackReporter
import plugin.UpdatePluginCallback
import logging.Logger
import flags.GlobalFlags
import common.AppContextHolder
import dialog.BaseDialog
import dialog.GamepadDialog
import dialog.LoadingDialog
import resources.R
import android.view.Gravity
import android.widget.FrameLayout

import androidx.annotation.ColorRes
import com.landaren.zennorio.commonlib.bean.GamepadType
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.view.dialog.ImageTipsDialog
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.richTap.RichTapManager
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGamePadTips
import com.landaren.gamecloud.torvinor.sdkholder.TorviNorHolderFactory
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import com.landaren.gamecloud.playcenter.entity.GameKeepAliveBean
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.io.File
import java.util.Stack

/**
 * Each member pairs the same key with its own fixed index, for example 1 for
 * isStartGameScreenSuccess and 74 for showUnknownDialog, so redirection can be switched on member
 * by member.
 */
abstract class BaseSdkHolder : SdkHolderService {

    /**
     * Assigned by showFirstGamepadGuideDialog only after show(). A second call replaces the
     * reference, and this class does not dismiss the earlier dialog.
     */
    var firstUseGamepadDialog: GamepadDialog? = null

    var isStartGameScreenSuccess: Boolean = false
        set(value) {
            // When m__m is null the check is skipped and the value is stored. When the index is
            // redirected, the field keeps its old value.
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 1)) {
                    manager.invocationDispatch("6983c11c", 1, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * Read in showFirstGamepadGuideDialog through orEmpty, so a null value still produces a
     * tracking report instead of failing.
     */
    var mDispatchTransNo: String? = null

    var mIsRetryDispatchGameWithCloudPass: Boolean = false
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 30)) {
                    manager.invocationDispatch("6983c11c", 30, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * Every push into the view model goes through ?., so while this is null, IME data, notices,
     * UGC notices and error clearing are all dropped silently.
     */
    var mMainViewModel: MainViewModel? = null
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 3)) {
                    manager.invocationDispatch("6983c11c", 3, this, value)
                    return
                }
            }
            field = value
        }

    var mNoOperationTimekeeping: Boolean = false
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 11)) {
                    manager.invocationDispatch("6983c11c", 11, this, value)
                    return
                }
            }
            field = value
        }

    var mOpenGameKeepAliveBean: GameKeepAliveBean? = null
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 38)) {
                    manager.invocationDispatch("6983c11c", 38, this, value)
                    return
                }
            }
            field = value
        }

    var mReconnectManager: ReconnectManager? = null
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 7)) {
                    manager.invocationDispatch("6983c11c", 7, this, value)
                    return
                }
            }
            field = value
        }

    var mRetryLoadingDialog: LoadingDialog? = null
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 32)) {
                    manager.invocationDispatch("6983c11c", 32, this, value)
                    return
                }
            }
            field = value
        }

    var surfaceView: FrameLayout? = null
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 34)) {
                    manager.invocationDispatch("6983c11c", 34, this, value)
                    return
                }
            }
            field = value
        }

    var mNoOperationTimekeepingStartTime: Long = -1L
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 13)) {
                    manager.invocationDispatch("6983c11c", 13, this, value)
                    return
                }
            }
            field = value
        }

    var mKeepAliveTime: Int = 5
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 15)) {
                    manager.invocationDispatch("6983c11c", 15, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * Passed unchanged to GamepadDialog when the first-use guide is built.
     */
    var mGamepadType: GamepadType = GamepadType.PS4
        set(value) {
            m__m?.let { manager ->
                if (manager.isRedirect("6983c11c", 19)) {
                    manager.invocationDispatch("6983c11c", 19, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * Only the top entry matters: its canShowDialog decides whether showUnknownDialog shows now or
     * defers. An empty stack always allows the dialog.
     */
    val mWebViewStack: Stack<WebViewRecord> = Stack()

    /**
     * Starts as a no-op. showUnknownDialog overwrites it on each deferral, so only the most recent
     * deferred call is kept.
     */
    var mShowDialogBlock: () -> Unit = {}

    fun showFirstGamepadGuideDialog() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 97)) {
                manager.invocationDispatch("6983c11c", 97, this, *AppContextHolder.EMPTY_ARGS)
                return
            }
        }
        // With no activity, nothing is shown, nothing is tracked and firstUseGamepadDialog stays
        // unchanged.
        activity?.let {
            GamepadDialog(it, mGamepadType).run {
                show()
                // The report is sent only after the dialog is shown, tagged with the current
                // dispatch number.
                TrackReporter.report(ActionType.GAME_PAD_TIPS, TrackGamePadTips(mDispatchTransNo.orEmpty()), false)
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
        // Assigns value directly, unlike the top notices, which use setOrPostValue, and the error
        // message, which uses postValue.
        mMainViewModel?.imeShowData?.value = data
    }

    fun showKickOffDialog(isChargeMode: Boolean, title: String, msg: String, errorCode: Int) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 78)) {
                manager.invocationDispatch("6983c11c", 78, this, isChargeMode, title, msg, errorCode)
                return
            }
        }
        val dialog: BaseDialog
        val activity = activity
        // With no activity, the call falls back to showUnknownDialog with the same errorCode. That
        // method can still defer into mShowDialogBlock, but otherwise it also needs an activity to
        // show anything.
        if (activity == null) {
            showUnknownDialog(errorCode)
        } else {
            // Built for both branches, but the image-tips dialog below never receives it.
            val listener = KickOffListener(isChargeMode, activity, errorCode)
            if (isChargeMode) {
                val exitAction = ChargeExitAction(activity)
                // When this flag is true, onChargeClick is passed as null. When false, it gets a
                // ChargeGotoAction wrapping exitAction.
                val hasChargeFunction = CloudConfig.getBoolean(activity, "cg.key_function_charge")
                if (GlobalFlags.useImageTipsDialog) {
                    // The title, msg and chargeType tips are not used on this path; the dialog
                    // type alone determines the content.
                    dialog = ImageTipsDialog(
                        activity,
                        ImageTipsDialog.ImageTipsDialogType.ImageTipsDialogTypeCreditNotEnoughDownloadAlert,
                        onChargeClick = if (hasChargeFunction) null else ChargeGotoAction(exitAction),
                        onCancelClick = ImageTipsCancel(activity),
                        onConfirmClick = ImageTipsConfirm(activity)
                    )
                } else {
                    dialog = KickOffDialogBuilder(activity, listener).apply {
                        setTitleText(title)
                        setMessage(msg)
                        // Only chargeType 1 adds the left-aligned gray tip. Any other value, or a
                        // null view model, skips it.
                        if (mMainViewModel?.chargeType == 1) {
                            setTipsColor(R.color.gray_gray01)
                            setTipsText(StringResolver.getString("game_time_run_out_dialog_coin_privilege_tips"))
                            setTipsGravity(Gravity.START)
                        }
                        setCanceledOnTouchOutside(false)
                        // Reads the same config key as hasChargeFunction, here through the
                        // builder's context. When true, only an exit confirm button shows; when
                        // false, exit is the cancel button and confirm leads to charging.
                        if (CloudConfig.getBoolean(context, "cg.key_function_charge")) {
                            setCancelVisible(false)
                            setConfirmText(StringResolver.getString("exit"))
                        } else {
                            setCancelText(StringResolver.getString("exit"))
                            setConfirmText(StringResolver.getString("common_goto_charge"))
                            setCancelVisible(true)
                        }
                        setOnCancelClickListener(KickOffDismiss(activity, this))
                        setOnConfirmClickListener(KickOffShow(this, exitAction))
                    }
                }
            } else {
                // Non-charge kick-offs use a common dialog with an exit button and style 0. The
                // confirm listener set just after replaces whatever the helper installed with
                // KickOffRetry.
                dialog = DialogHelper.createCommonDialog(
                    activity, title, msg, StringResolver.getString("exit"), style = 0, listener = listener
                )
                    .apply {
                        setOnConfirmClickListener(KickOffRetry(activity, errorCode, this))
                    }
            }
            // Kotlin's definite assignment guarantees that each of the three branches above has
            // set dialog, so exactly one show happens per call.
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
        // All twelve parameters are packed unchanged, in the same order, into one ToastConfig for
        // the activity to observe.
        mMainViewModel?.topNoticeData?.setOrPostValue(
            MainActivity.ToastConfig(
                title, content, onClick, duration, isClosable, isAutoHide,
                onDismiss, buttonText, color, subTitle, delay, priority
            )
        )
    }

    /**
     * subCode defaults to 0 and is handed to both the dialog listener and the confirm action
     * alongside errorCode.
     */
    fun showUnknownDialog(errorCode: Int, subCode: Int = 0) {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 74)) {
                manager.invocationDispatch("6983c11c", 74, this, errorCode, subCode)
                return
            }
        }
        // A web view on top that does not allow dialogs: show this one later
        if (mWebViewStack.isNotEmpty() && !mWebViewStack.peek().canShowDialog) {
            // Example: if the top web view has canShowDialog false, calling with errorCode 5
            // stores a closure that later re-enters this method with 5 and 0. It runs only when
            // something invokes mShowDialogBlock, and it rechecks the stack at that point.
            mShowDialogBlock = { showUnknownDialog(errorCode, subCode) }
            return
        }
        activity?.let { activity ->
            val dialog = DialogHelper.createUnknownErrorDialog(activity, errorCode,
                listener = UnknownDialogListener(activity, subCode, errorCode)
            )
            // Replaces the confirm listener that createUnknownErrorDialog set, so confirm runs
            // UnknownDialogShow with the dialog reference.
            dialog.setOnConfirmClickListener(UnknownDialogShow(activity, subCode, errorCode, dialog))
            dialog.show()
            // Clears the pending error message only after the dialog is shown. With no activity,
            // the message is left as it was.
            mMainViewModel?.errorMessage?.postValue(null)
        }
    }

    open fun stopRichTap() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 106)) {
                manager.invocationDispatch("6983c11c", 106, this, *AppContextHolder.EMPTY_ARGS)
                return
            }
        }
        // Subclasses may override this; the base version delegates straight to RichTapManager.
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
        // The level id is logged before it is forwarded, so it appears in the log even when the
        // view model is null.
        mMainViewModel?.onUgcLevelNotice(levelId)
    }

    override fun updatePlugin(
        patch: File,
        patchSize: Long,
        patchInfo: String,
        updatePluginCallback: UpdatePluginCallback
    ) {
        // With no redirect, the method returns without using patch, patchInfo or the callback, so
        // the callback is never invoked here.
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
        updatePluginCallback: UpdatePluginCallback
    ) {
        // Same pattern as updatePlugin: outside a redirect, no arguments are used and the callback
        // is not invoked.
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
                manager.invocationDispatch("6983c11c", 111, this, *AppContextHolder.EMPTY_ARGS)
                return
            }
        }
        // A null torviNorHolder makes this a no-op.
        TorviNorHolderFactory.torviNorHolder?.voxPause()
    }

    open fun voxResume() {
        m__m?.let { manager ->
            if (manager.isRedirect("6983c11c", 110)) {
                manager.invocationDispatch("6983c11c", 110, this, *AppContextHolder.EMPTY_ARGS)
                return
            }
        }
        // Uses index 110, while voxPause uses 111, so the two can be redirected independently.
        TorviNorHolderFactory.torviNorHolder?.voxResume()
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
