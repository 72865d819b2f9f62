/*
 * Posts a VerifyEmailCaptchaRequest as JSON, passing the typed object to post rather than a
 * RequestBody.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class VerifyEmailCaptchaBuilder(val checkEntity: VerifyEmailCaptchaRequest) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        // ManMachineVerifyBuilder also posts a typed entity, but this class returns the headers
        // call's result directly, with no common-header step.
        return builder.post(this.checkEntity)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json"
            )
    }
}
