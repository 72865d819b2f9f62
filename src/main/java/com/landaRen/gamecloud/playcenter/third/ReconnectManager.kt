/*
 * Drives recovery after a cloud session drops, moving between IDLE, AUTO_RECONNECT and RECONNECT.
 * onDisconnected either starts silent retries through mSdkHolder.reconnect() with a progress
 * dialog or, with no network, asks the user at once. onReconnectAttempt counts each failed try and
 * escalates to the question dialog or to exiting the game. onReconnectSuccess and cancelReconnect
 * return to IDLE, and all these paths share retryCount and lastReconnectTime.
 */
package com.landaren.gamecloud.playcenter.third

import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackOpWithProvider
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModule
import com.landaren.gamecloud.playcenter.main.MainActivity
import app.dialog.AutoReconnectDialog
import app.dialog.DialogFactory
import app.log.Logger
import com.landaren.gamecloud.playcenter.main.MainViewModel
import app.dialog2.MessageRemarkDialog
import app.track2.TrackUtils
import app.util4.NetworkMonitor

class ReconnectManager(
    private val mainViewModel: MainViewModel,
    private val mSdkHolder: BaseSdkHolder
) {

    enum class ReconnectState {
        IDLE, AUTO_RECONNECT, RECONNECT
    }

    /**
     * Only IDLE counts as not reconnecting in isReconnecting.
     */
    private var state  = ReconnectState.IDLE
    /**
     * Reconnect calls made in this round; once it reaches MAX_RETRY_COUNT, a later failure skips
     * silent retries.
     */
    private var retryCount = 0
    private var autoReconnectDialog: AutoReconnectDialog? = null
    private var dialog: MessageRemarkDialog? = null
    /**
     * Epoch ms of the last disconnect, or 0 when idle; the user's confirm does not refresh it, so
     * the timeout counts from onDisconnected.
     */
    private var lastReconnectTime = 0L

    companion object {
        /**
         * RECONNECT_TIMEOUT_MS bounds the whole recovery; EXIT_THRESHOLD_MS is the time that must
         * still be left before the dialog is offered again.
         */
        const val RECONNECT_TIMEOUT_MS = 120000
        const val EXIT_THRESHOLD_MS = 60000
        const val MAX_RETRY_COUNT = 3
        const val PROGRESS_MAX = 20
    }

    fun isReconnecting(): Boolean {
        return state != ReconnectState.IDLE
    }

    fun onDisconnected(code: Int) {
        (mainViewModel.activity as? MainActivity)?.dismissReconnectDialog()

        // With no network, retryCount is set to the cap and the user is asked at once, so any
        // later failure skips automatic retries.
        if (!NetworkMonitor.isConnected()) {
            lastReconnectTime = System.currentTimeMillis()
            state = ReconnectState.RECONNECT
            retryCount = MAX_RETRY_COUNT
            showReconnectDialog(code)
        } else {
            lastReconnectTime = System.currentTimeMillis()
            state = ReconnectState.AUTO_RECONNECT
            mSdkHolder.reconnect()
            // The reconnect call above counts as attempt 1, so two more follow from
            // onReconnectAttempt before it escalates.
            retryCount = 1
            // A dialog left from an earlier round is closed before being replaced, so only one
            // shows.
            if (autoReconnectDialog?.isShowing == true) {
                autoReconnectDialog?.dismiss()
            }
            autoReconnectDialog = AutoReconnectDialog(mainViewModel.activity, MAX_RETRY_COUNT).apply {
                show()
            }
        }
    }

    fun onReconnectSuccess() {
        Logger.debug("reconnectSuccess")
        // A success reported while idle, for example after cancelReconnect, is ignored and no
        // reconnectEvent is posted.
        if (state == ReconnectState.IDLE) return
        Logger.debug("reconnectSuccess, call mAutoReconnectDialog?.dismiss = $autoReconnectDialog")
        autoReconnectDialog?.dismiss()
        resetState()
        mainViewModel.reconnectEvent.value = true
    }

    fun onReconnectAttempt(code: Int) {
        // Example: after onDisconnected retryCount is 1; two failures raise it to 2 and then 3,
        // each with a reconnect call; the next failure falls through.
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++
            autoReconnectDialog?.takeIf { it.isShowing }?.startCountdown(retryCount, PROGRESS_MAX)
            mSdkHolder.reconnect()
            return
        }

        autoReconnectDialog?.dismiss()
        val timeLeft = RECONNECT_TIMEOUT_MS - (System.currentTimeMillis() - lastReconnectTime)

        // The first exhaustion from AUTO_RECONNECT always gets the dialog. Later, 70000 ms after
        // the disconnect, timeLeft is 120000 - 70000 = 50000, which is not above 60000, so the
        // game exits instead.
        if (state == ReconnectState.AUTO_RECONNECT || timeLeft > EXIT_THRESHOLD_MS ) {
            state = ReconnectState.RECONNECT
            showReconnectDialog(code)
            return
        }

        // State is cleared before exiting so that late callbacks see IDLE.
        resetState()
        mSdkHolder.notifyExit(code, 3)
        MHYCombo.accountModule()?.exitGame(object : IAccountModule.IExitCallback {
            override fun onSuccess(message: String) {}
            override fun onFailed(code: Int, e: Exception) {}
        })
    }

    /**
     * Stops a reconnect in progress: its dialogs close and the state goes back to idle.
     */
    fun cancelReconnect() {
        autoReconnectDialog?.dismiss()
        dialog?.dismiss()
        resetState()
    }

    private fun resetState() {
        retryCount = 0
        lastReconnectTime = 0L
        state = ReconnectState.IDLE
    }

    /**
     * 显示重连询问失败 Dialog
     */
    private fun showReconnectDialog(code: Int) {
        // The factory's callback mirrors onCancel below and returns true.
        val reconnectDialog = DialogFactory.createErrorDialog(mainViewModel.activity, code) { dialog ->
            TrackUtils.track(
                ActionType.NET_OUT_CHOICE,
                TrackOpWithProvider(2),
                false
            )
            (mainViewModel.activity as MainActivity).setExitCode(3)
            dialog.dismiss()
            mainViewModel.activity.finish()
            true
        }

        // Confirm retries unless more than RECONNECT_TIMEOUT_MS have passed since the disconnect;
        // in that case the game exits.
        reconnectDialog?.onConfirm = {
            TrackUtils.track(
                ActionType.NET_OUT_CHOICE,
                TrackOpWithProvider(1),
                false
            )
            val isShouldExit =
                System.currentTimeMillis() - lastReconnectTime > RECONNECT_TIMEOUT_MS
            if (isShouldExit) {
                reconnectDialog.dismiss()
                resetState()
                mSdkHolder.notifyExit(code, 3)
                MHYCombo.accountModule()?.exitGame(object : IAccountModule.IExitCallback {
                    override fun onSuccess(message: String) {}
                    override fun onFailed(code: Int, e: Exception) {}
                })
            } else {
                mSdkHolder.reconnect()
                reconnectDialog.dismiss()
                // An existing progress dialog is reused, and startCountdown gets -1 here rather
                // than a retry count.
                if (autoReconnectDialog == null) {
                    autoReconnectDialog =
                        AutoReconnectDialog(mainViewModel.activity, MAX_RETRY_COUNT)
                }
                autoReconnectDialog?.show()
                autoReconnectDialog?.startCountdown(-1, PROGRESS_MAX)
            }
        }
        reconnectDialog?.onCancel = {
            TrackUtils.track(
                ActionType.NET_OUT_CHOICE,
                TrackOpWithProvider(2),
                false
            )
            (mainViewModel.activity as MainActivity).setExitCode(3)
            reconnectDialog.dismiss()
            mainViewModel.activity.finish()
        }
        reconnectDialog?.show()
        // Kept so that cancelReconnect can close it.
        dialog = reconnectDialog
    }

}
