/*
 * A singleton element handler that takes the element's JSON and an optional callback. Apart from
 * the hotfix check on index 0, invoke has no body, so without a redirect it returns without
 * reading the JSON or calling the callback.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object GuestBindZoneTipElement: Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, normalCallback: INormalCallback?) {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                rd.invocationDispatch(0, this, arrayOf(jsonObject, normalCallback))
                return
            }
        }
    }

    // Set by the hotfix runtime to redirect calls to patches
    @JvmField
    var m__m: RuntimeDirector? = null
}
