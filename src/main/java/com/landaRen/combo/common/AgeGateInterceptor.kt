package com.landaren.combo.common

import com.landaren.combo.trace.H5LogProxy
import okhttp3.Interceptor
import okhttp3.Response

/**
 * For oversea builds: a server that holds a request back for the age gate answers with the
 * X-Rpc-Age_gate_payload header. The answer is passed on unchanged; the payload is sent to the log
 * server with the request's path, as the pay loggers keep it.
 */
class AgeGateInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        response.header(HEADER_AGE_GATE_PAYLOAD)?.let {
            H5LogProxy.recordEvent(
                mapOf(
                    "module" to "age_gate",
                    "path" to request.url.encodedPath,
                    "code" to response.code,
                    HEADER_AGE_GATE_PAYLOAD to it
                )
            )
        }
        return response
    }

    companion object {
        private const val HEADER_AGE_GATE_PAYLOAD = "X-Rpc-Age_gate_payload"
    }
}
