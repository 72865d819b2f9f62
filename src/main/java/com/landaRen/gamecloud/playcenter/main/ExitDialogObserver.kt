/*
 * Shows an exit confirmation dialog when the observed value turns true; a false value does
 * nothing. Each time the dialog is shown, it tracks a player-setting click event. Cancelling only
 * dismisses the dialog.
 */
package com.landaren.gamecloud.playcenter.main

import androidx.lifecycle.Observer
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.track2.track
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerSettingClick
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModule
import com.landaren.gamecloud.playcenter.view.FloatViewAbove13
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ExitDialogObserver(private val activity: MainActivity) : Observer<Boolean> {
    override fun onChanged(show: Boolean) {
        val director = m__m
        // When m__m is set and reports a redirect for key 0, the director handles the call and no
        // dialog or tracking happens.
        if (director != null && director.isRedirect("-7ba73c99", 0)) {
            director.invocationDispatch("-7ba73c99", 0, this, show)
            return
        }
        if (show) {
            ActionType.PLAYER_SETTING_CLICK.track(
                TrackPlayerSettingClick(FloatViewAbove13.currentType(), 2),
            )
            MessageRemarkDialog(activity).apply {
                // The dialog can't be cancelled, so the player must pick Continue or Exit.
                setCancelable(false)
                message = LocaleManager.getText("exit_notice")
                title = LocaleManager.getText("comm_dialog_title_tip")
                cancelText = LocaleManager.getText("continue_game")
                confirmText = LocaleManager.getText("exit")
                onCancel = {
                    dismiss()
                }
                // Confirm sets exit code 1 and asks the account module to exit the game with a
                // callback that ignores both outcomes. If accountModule() returns null, the exit
                // call is skipped, but exitGameEvent is still posted true and the activity still
                // finishes.
                onConfirm = {
                    this@ExitDialogObserver.activity.setExitCode(1) // 这里设置退出码
                    MHYCombo.accountModule()
                        ?.exitGame(object : IAccountModule.IExitCallback {
                            override fun onSuccess(message: String) = Unit

                            override fun onFailed(code: Int, e: Exception) = Unit
                        })
                    this@ExitDialogObserver.activity.viewModel.exitGameEvent.postValue(true)
                    this@ExitDialogObserver.activity.finish()
                }
            }.show()
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
