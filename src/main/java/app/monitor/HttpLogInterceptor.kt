/*
 * Provides an OkHttp interceptor with the constructor and builder shape of an HTTP logger.
 * However, intercept forwards the request unchanged and returns the chain's response without
 * reading or recording it. All constructor arguments are accepted and dropped, and each redaction
 * and builder method only returns its receiver.
 */
package app.monitor

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class HttpLogInterceptor @JvmOverloads constructor(
    context: Context,
    collector: Any? = null,
    maxContentLength: Any? = null,
    headersToRedact: Any? = null,
    alwaysReadResponseBody: Any? = null
) : Interceptor {

    fun redactHeaders(vararg headerNames: String): HttpLogInterceptor = apply { }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    class InterceptorBuilder(private val context: Context) {
        /**
         * Passes only the context, so earlier setter calls have no bearing on the result.
         */
        fun build() = HttpLogInterceptor(context)
        fun setEnabled(enable: Boolean) = apply { }
        fun setCollector(collector: RetentionConfig) = apply { }
        fun setMaxContentLength(length: Long) = apply { }
        fun setHeadersToRedact(headerNames: Iterable<String>) = apply { }
        fun redactHeadersVarargs(vararg headerNames: String) = apply { }
    }
}
