/*
 * Sets up a phone login call as a JSON POST whose body comes from a string-to-string map of
 * parameters.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class PhoneLoginBuilder(val bodyParams: Map<String, String>) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        // The map goes to post unchanged; the two JSON headers follow, and the headers call's
        // return value is the result.
        return builder.post(bodyParams)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
            )
    }
}
