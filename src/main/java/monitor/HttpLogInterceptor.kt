package monitor

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import wolf.monitor.MonitorHost
import wolf.monitor.WolfLogger

/**
 * The debug panel's network monitor: while open, each request that passes through goes to the
 * panel log with its method, URL, status and time taken.
 */
class HttpLogInterceptor : MonitorHost, Interceptor {
    @Volatile
    private var open = false

    override fun getFeatureInfo(): MonitorHost.FeatureInfo = MonitorHost.netFeature

    override fun init(ctx: Context) {
        open = true
    }

    override fun open(enable: Boolean) {
        open = enable
    }

    override fun close() {
        open = false
    }

    override fun isOpen(): Boolean = open

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!open) return chain.proceed(request)
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        WolfLogger.logInfoWithTag(TAG, "${request.method} ${request.url} -> ${response.code} in ${System.currentTimeMillis() - start} ms")
        return response
    }

    companion object {
        private const val TAG = "wolf-net"
    }
}
