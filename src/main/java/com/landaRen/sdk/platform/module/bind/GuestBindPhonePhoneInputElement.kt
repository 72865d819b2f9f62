/*
 * A singleton handler for the guest phone input that does nothing locally. A call takes effect
 * only when m__m is set and redirects index 0 to invocationDispatch.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object GuestBindPhonePhoneInputElement : Function2<JSONObject, INormalCallback?, Unit> {

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?): Unit {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                notNullRuntimeDirector.invocationDispatch(0, this, arrayOf<Any?>(jsonObject, callback))
                return
            }
        }

        // 不做处理
    }

    /**
     * Null unless assigned elsewhere; while null, invoke returns immediately.
     */
    @JvmField
    var m__m: RuntimeDirector? = null
}
