/*
 * Reports a payment error, given as a code and a message. When m__m is set and its isRedirect
 * check passes, the call goes to invocationDispatch instead. Otherwise, code -104999 shows an
 * ActivityPrompt with a RestartAfterDelayAction, and every other code toasts the message.
 */
package com.landaren.gamecloud.playcenter.view

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import extensions.toast
import prompt.ActivityPrompt

class PayErrorHandler(private val view: FloatView, private val activity: Activity) :
    (Int, String) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(errCode: Int, errMsg: String) {
        val runtimeDirector = m__m

        if (runtimeDirector != null && runtimeDirector.isRedirect("-867cc7b", 0)) {
            runtimeDirector.invocationDispatch(
                "-867cc7b",
                0,
                this, errCode, errMsg
            )
            return
        }

        when(errCode) {
            -104999 -> {
                // The prompt is shown only for an AppCompatActivity host, and any other Activity
                // falls back to a toast.
                if (activity is AppCompatActivity) {
                    ActivityPrompt.show(activity, RestartAfterDelayAction(this))
                } else {
                    errMsg.toast()
                }
            }
            else -> errMsg.toast()
        }
    }
}
