package com.landaren.oaidkit

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Limits the whole certificate call, from connecting to reading the body, to 30 seconds.
 */
internal object HttpClientConfigurer : (OkHttpClient.Builder) -> OkHttpClient.Builder {
    override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder.callTimeout(30L, TimeUnit.SECONDS)
    }
}
