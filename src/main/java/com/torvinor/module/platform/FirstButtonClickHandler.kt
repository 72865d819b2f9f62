/*
 * Wraps ShowSelectAlertAction's first-button handler as a (JSONObject, INormalCallback?) function,
 * checking the companion's m__m for a redirect before each call.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class FirstButtonClickHandler(
    private val action: ShowSelectAlertAction
) : Function2<JSONObject, INormalCallback?, Unit>{
    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        val runtimeDirector = m__m
        // When index 0 is redirected, the handler and both arguments go to the patch and the
        // action is skipped.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(jsonObject, callback))
            return
        }
        action.onSelectFirstButtonClick(jsonObject, callback)
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to patched code
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
