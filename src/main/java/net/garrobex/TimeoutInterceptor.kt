/*
 * Per-request timeout override. A positive millisecond value in the header_timeout header replaces
 * the connect, read and write timeouts for this one call, and the header is removed before the
 * request is sent; any other value leaves both the request and the timeouts untouched.
 */
package net.garrobex

import app.log.Logger
import app.util4.AppUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class TimeoutInterceptor : Interceptor {
    companion object {
        const val HEADER_TIMEOUT = "header_timeout"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val timeout: Int = AppUtils.parseIntOrDefault(request.header(HEADER_TIMEOUT))
        // For example, header_timeout: 5000 gives a 5-second limit to each of the three phases
        // separately.
        if (timeout > 0) {
            Logger.debug("Modify timeout for " + request.url + " to " + timeout)
            return chain.withConnectTimeout(timeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(timeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(timeout, TimeUnit.MILLISECONDS)
                .proceed(request.newBuilder().removeHeader(HEADER_TIMEOUT).build())
        }
        return chain.proceed(request)
    }
}
