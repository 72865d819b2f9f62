/*
 * A single shared function that prepares a request builder: it adds app_id, channel_id and
 * client_type as query values and then applies the common combo headers.
 */
package com.torvinor.module.platform

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

internal object PlatformHandlerSetEnv1 : Lambda<OkHttpRequestBuilder>(1), (OkHttpRequestBuilder) -> OkHttpRequestBuilder {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        if (m__m != null && m__m!!.isRedirect(0)) {
            return m__m!!.invocationDispatch(0, this, arrayOf(builder)) as OkHttpRequestBuilder
        }

        // The values are read from SDKInfo on each call, so a changed app or channel id takes
        // effect on the next request built.
        builder.sortQueries(
            "app_id" to SDKInfo.envInfo.appId.toString(),
            "channel_id" to SDKInfo.channelId.toString(),
            "client_type" to SDKInfo.clientType.toString()
        )

        // The builder returned by fullCommonHeader is what gets returned, so callers should use
        // the return value.
        return ComboNetClient.fullCommonHeader(builder)
    }
}
