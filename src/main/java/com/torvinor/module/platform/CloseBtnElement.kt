/*
 * Exposes the close button of an AlertSelectAction as a two-argument function over a non-null JSON
 * object and an optional callback.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

internal class CloseBtnElement(private val action: AlertSelectAction) :
    Lambda<Unit>(2), Function2<JSONObject, INormalCallback?, Unit> {
    companion object {
        @JvmStatic
        var redirector: RuntimeDirector? = null
    }

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(0) == true) {
            // Index 0 is this class's only slot, and a redirect replaces the close call entirely.
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
        } else {
            action.onCloseButtonClick(jsonObject, callback)
        }
    }
}
