/*
 * OkHttp interceptor that retries a failing call at most twice in a row. A SocketTimeoutException
 * triggers one immediate retry. A non-2xx response with a code of 400 or above, other than 429,
 * triggers one delayed retry. A timeout followed by an error response therefore costs three
 * attempts. Each retry is reported through HttpLogCollector.reportRetry, and the Box flag
 * enable_http_retry turns all of this off.
 */
package net.garrobex

import app.log.Logger
import com.landaren.zennorio.commonlib.config.Box
import java.net.SocketTimeoutException
import kotlin.random.Random
import kotlin.random.nextLong
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response: Response
        //未开启重试时直接请求
        if (!Box.getBoolean("enable_http_retry", true)) {
            response = chain.proceed(chain.request())
            return response
        }
        val request = chain.request()
        response = try {
            //抛异常的话 则获取不到response 走超时重试逻辑
            chain.proceed(request)
        } catch (e: SocketTimeoutException) {
            // The first timeout is swallowed here; only a second consecutive timeout reaches the
            // caller.
            return retryOnTimeout(chain)
        }
        return if (response.isSuccessful) {
            response //未报错 直接返回response
        } else {
            retryOnError(chain, response, RETRY_FROM_ERROR)
        }
    }

    private fun retryOnTimeout(chain: Interceptor.Chain): Response {
        Logger.debug("retry request for timeout " + chain.request().url)
        val response: Response
        val startTime = System.currentTimeMillis()
        response = try {
            chain.proceed(chain.request())
        } catch (e: SocketTimeoutException) {
            // No response exists here, so only request data and elapsed time are logged before the
            // exception is rethrown.
            HttpLogCollector.reportRetry(
                startTime, chain.request(), null,
                1, "retry request for timeout " + chain.request().url
            )
            throw e
        }
        //重新拿到请求的response 埋点后 未报错则直接返回
        HttpLogCollector.reportRetry(
            startTime, chain.request(), response,
            1, "retry request for timeout " + chain.request().url
        )
        return if (response.isSuccessful) {
            response
        } else {
            retryOnError(chain, response, RETRY_FROM_TIMEOUT)
        }
    }

    private fun retryOnError(
        chain: Interceptor.Chain,
        response: Response,
        from: String
    ): Response {
        Logger.debug("retry request for error " + chain.request().url)
        val code: Int = response.code
        // A 429 is returned at once, with no retry.
        return if (code == 429) { //Too Many Requests
            response
        } else {
            // Non-2xx codes below 400, such as 3xx, are passed back unchanged.
            if (code >= 400) {
                //随机等待1~2000毫秒后再重试
                val second: Long = Random.nextLong(LongRange(1L, 2000L))
                try {//睡眠被中断等异常直接忽略
                    Thread.sleep(second)
                } catch (ignored: Exception) {
                }
                // count is the attempt number being reported: 2 after a timeout retry, otherwise
                // 1. startTime is taken now, so the logged elapsed time is near zero.
                val count = if (from == RETRY_FROM_TIMEOUT) 2 else 1
                //重试之前获得日志数据
                HttpLogCollector.reportRetry(
                    System.currentTimeMillis(), chain.request(), response,
                    count, "retry request for error " + chain.request().url
                )
                // The failed response is closed before the next proceed. The retried result is
                // returned as is, even if it fails again.
                response.close()
                return chain.proceed(chain.request())
            }
            response
        }
    }

    companion object {
        private const val RETRY_FROM_TIMEOUT = "retry_when_error_from_timeout"
        private const val RETRY_FROM_ERROR = "retry_when_error_from_error"
    }
}
