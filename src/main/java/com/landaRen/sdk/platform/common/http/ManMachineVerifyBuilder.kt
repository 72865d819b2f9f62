/*
 * Posts a PreCheckEntity with JSON content headers, then hands the same builder to
 * ComboNetClient.fullCommonHeader and returns that call's result.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.PreCheckEntity
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ManMachineVerifyBuilder(val checkEntity: PreCheckEntity) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        builder.post(checkEntity)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
            )
        // The chained result of post and headers is not kept; the incoming builder object itself
        // goes to fullCommonHeader, after those calls have run on it.
        return ComboNetClient.fullCommonHeader(builder)
    }
}
