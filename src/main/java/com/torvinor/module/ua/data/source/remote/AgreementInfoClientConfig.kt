/*
 * Works as a client configuration function. It sets connect, read and write timeouts of three
 * seconds each on the given OkHttpClient.Builder and returns that same builder for chaining. Of
 * the requests shown, only UAServerApi.getAgreementInfo passes it to withClientConfig.
 */
package com.torvinor.module.ua.data.source.remote

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal object AgreementInfoClientConfig : (OkHttpClient.Builder) -> OkHttpClient.Builder {

    override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
            return builder.connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
        } else {
            // A redirected result must itself be an OkHttpClient.Builder, or the cast throws.
            return runtimeDirector.invocationDispatch(0, this, arrayOf(builder)) as OkHttpClient.Builder
        }
    }

    // runtime
    @JvmField
    var m__m: RuntimeDirector? = null
}
