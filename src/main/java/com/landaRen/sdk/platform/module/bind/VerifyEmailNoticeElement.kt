/*
 * A singleton handler for the notice element on the email-verify page. Without a hotfix redirect
 * on index 0, invoke does nothing: it leaves the JSON unread and never calls the callback.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object VerifyEmailNoticeElement: Function2<JSONObject, INormalCallback?, Unit> {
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
