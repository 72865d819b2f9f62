/*
 * Builds the body from a parameter map through HttpCompleteUtils.completeNotSign and posts it with
 * JSON Content-Type and Accept headers. A hook in m__m can replace all of this.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.HashMap

class CookieTokenBuilder(private val params: HashMap<String, Any?>) :
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // An installed hotfix patch may take over this call
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // The map is read when invoke runs, not at construction, so changes made to the HashMap
        // after the builder is created reach later requests.
        return builder.post(
            HttpCompleteUtils.completeNotSign(params)
        ).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json"
        )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }
}
