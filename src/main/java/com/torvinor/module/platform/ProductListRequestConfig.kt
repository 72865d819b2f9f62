/*
 * Configures the product-list request: posts the given parameter map as the body and returns the
 * builder after ComboNetClient.fullCommonHeader.
 */
package com.torvinor.module.platform

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ProductListRequestConfig(private val params: HashMap<String, Any?>) :
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // A redirected call returns the patch's result cast to the builder type, so the patch
            // must return a builder.
            return runtimeDirector.invocationDispatch(0, this, arrayOf(builder)) as OkHttpRequestBuilder
        }
        builder.post(params)
        return ComboNetClient.fullCommonHeader(builder)
    }

    companion object {
        // Hot-fix hook; when set, calls can be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
