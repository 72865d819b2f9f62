/*
 * Adjusts the OkHttp builder for entering a room. Each call is capped at three seconds, and failed
 * connections are never retried.
 */
package com.torvinor.module.voice

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object EnterRoomClientTimeout : (OkHttpClient.Builder) -> OkHttpClient.Builder {
    override operator fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
            .callTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
    }
}
