/*
 * Maps an error code plus message to a user-facing reaction for the float view: a restart dialog,
 * a blacklist dialog, or a toast followed by logout without confirmation. Dialogs are shown only
 * when the activity is an AppCompatActivity; otherwise the same branch falls back to a toast.
 * Codes not listed in the when block are ignored.
 */
package com.landaren.gamecloud.playcenter.view

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import com.landaren.zennorio.interfaces.blacklist.BlackListUtils
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import tip.ErrorTipDialog

import utils.HandlerUtils
import utils.UiUtils

class ErrorCodeHandler(
    private val view: FloatView,
    private val activity: Activity,
) : Function2<Int, String, Unit> {

    override fun invoke(errorCode: Int, msg: String) {
        val runtimeDirector: RuntimeDirector? = m__m
        // If m__m is set and reports a redirect, the call goes to it and none of the handling
        // below runs.
        if (runtimeDirector != null && runtimeDirector.isRedirect("-867cc7d", 0)) {
            runtimeDirector.invocationDispatch("-867cc7d", 0, this, errorCode, msg)
            return
        }
        // Any error code other than the four listed falls through silently, with no toast and no
        // logout.
        when (errorCode) {
            // 有页面时弹窗，确认后延迟重启；否则只展示 toast
            -104999 -> {
                (activity as? AppCompatActivity)?.apply {
                    // On confirm, the restart state is posted to the view model first, and the app
                    // restarts 500 ms later on the main handler.
                    ErrorTipDialog.show(this) {
                        view.getViewModel().getRestartState().post(true)
                        HandlerUtils.getMainHandler().postDelayed(Runnable {
                            UiUtils.restartApp(activity)
                        }, 500)
                    }
                } ?: run {
                    UiUtils.showToast(msg)
                }
            }

            // 有页面时弹出黑名单提示；否则展示 toast 并退出登录
            -100004 -> {
                (activity as? AppCompatActivity)?.apply {
                    // Confirming only closes the dialog, while cancelling logs out, so logout here
                    // depends on the user's choice. Without a dialog, logout always happens.
                    BlackListUtils.showDialog(
                        this,
                        msg,
                        onConfirm = {},
                        onCancel = {
                            SdkLoginManager.getInstance().logoutWithoutConfirm()
                        }
                    )
                } ?: run {
                    UiUtils.showToast(msg)
                    SdkLoginManager.getInstance().logoutWithoutConfirm()
                }
            }

            // 展示 toast 并退出登录
            -100002,
            -100 -> {
                UiUtils.showToast(msg)
                SdkLoginManager.getInstance().logoutWithoutConfirm()
            }
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
