package net.jalvovia

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import app.watermark.WaterMarkReporter
import weltelor.WelteLorManager
import java.util.concurrent.TimeUnit

object InterceptedClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        val clientBuilder =
            OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).retryOnConnectionFailure(
                false
            )
        // This interceptor is optional. It is added before the WelteLorManager ones, so it comes
        // first in the chain.
        WaterMarkReporter.netReportInterceptor?.let {
            clientBuilder.addInterceptor(it)
        }
        // The interceptor list is read once at build time, so later additions never reach the
        // cached client.
        for (item: Interceptor in WelteLorManager.interceptors) {
            clientBuilder.addInterceptor(item)
        }

        return clientBuilder.build()
    }
}
