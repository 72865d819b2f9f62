/*
 * A singleton two-argument handler for the notice element, whose only behaviour is an optional
 * redirect.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

internal object NoticeElement : Lambda<Unit>(2),
    Function2<JSONObject, INormalCallback?, Unit> {
    var redirector: RuntimeDirector? = null

    // The notice element has no click action of its own.
    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
        }

    }

}
