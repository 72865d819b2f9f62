/*
 * Turns a debug command into an error-code display. Item 0 is parsed as an Int code; when
 * MainActivity is the current activity, items 1 and 2 go to it along with the code, otherwise only
 * the code is dispatched.
 */
package com.landaren.zennorio.debug

import app.abtest.ToastHelper
import app.badnetwork.DispatchTask
import app.ralbeto.GameLifeCallback
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object DebugCommandHandler:Function1<List<String>, Unit> {

    /**
     * If this is set and isRedirect answers true for this method's key, invoke hands the call to
     * invocationDispatch and returns early.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(ccmd: List<String>) {
        var runtimeDirectorTemp : RuntimeDirector? = m__m
        if (runtimeDirectorTemp != null && runtimeDirectorTemp.isRedirect("4ff68265", 0)) {
            runtimeDirectorTemp.invocationDispatch("4ff68265", 0, this, ccmd)
            return
        }
        try {
            val gameLifeCallback: GameLifeCallback = GameLifeCallback
            if (gameLifeCallback.getCurrentActivity() is MainActivity) {
                val activity = gameLifeCallback.getCurrentActivity() as MainActivity
                activity.showErrorCode(
                    ccmd[0].toInt(),
                    ccmd[1], ccmd[2]
                )
            } else {
                DispatchTask.dispatchErrorCode(ccmd[0].toInt())
            }
        } catch (e: Exception) {
            // A non-numeric code or too short a list, for example ["x"], ends here as a toast
            // asking to check the input.
            ToastHelper.showToast(GameLifeCallback.getCurrentActivity(), "请检查输入是否合法")
        }
    }
}
