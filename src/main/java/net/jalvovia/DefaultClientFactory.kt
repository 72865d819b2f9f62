/*
 * Builds a plain OkHttpClient with a five-second connect timeout and OkHttp's connection-failure
 * retry switched off.
 */
package net.jalvovia

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object DefaultClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build()
    }
}
