package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * A single shared instance, so setting m__m here affects every caller.
 */
object NoticeHandler  : Function2<JSONObject, INormalCallback?, Unit>{
    // Set by the hotfix runtime to redirect calls to patched code
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(data: JSONObject, callback: INormalCallback?) {
        val runtimeDirector = m__m
        // With no redirect, the data is ignored and the callback is never invoked.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(data, callback))
            return
        }
        // do nothing
    }
}
