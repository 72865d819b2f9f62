/*
 * OkHttp interceptor that reports every call to HttpLogCollector, on success and on failure, then
 * returns the untouched response or rethrows. The start time taken before proceeding goes to the
 * collector on success and yields the elapsed time on failure. Subclasses choose what to report
 * through shouldReport and may inspect the map in validateReportData, which always runs just
 * before reportData.
 */
package http.interceptor

import android.util.Log
import app.log.Logger
import java.io.IOException
import net.garrobex.HttpLogCollector
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

open class ReportInterceptor2 : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        Logger.debug("report http request ${request.url} start")
        val timestamp = System.currentTimeMillis()

        try {
            val response = chain.proceed(request)

            if (shouldReport(request, response, null)) {
                // Anything thrown while collecting or reporting here is also caught below,
                // reported as a failure and rethrown.
                val reportData = HttpLogCollector.collectLogData(
                    timestamp, request, response
                )

                validateReportData(reportData)

                HttpLogCollector.reportData(reportData)
            }

            Logger.debug("report http request ${request.url} end")

            return response
        } catch (e: Exception) {
            if (shouldReport(request, null, e)) {
                // With no response, only request data is collected, the stack trace and elapsed
                // milliseconds are added, and the map is wrapped under the key http_info.
                val errorInfo = HttpLogCollector.collectRequestData(request).apply {
                    this["exception_message"] = Log.getStackTraceString(e)
                    this["received_response_time"] = System.currentTimeMillis() - timestamp
                }.let {
                    hashMapOf<String, Any>("http_info" to it)
                }

                validateReportData(errorInfo)

                HttpLogCollector.reportData(errorInfo)
            }

            Logger.debug("report http request ${request.url} end")

            // Rethrowing keeps the failure visible to the caller, so reporting never swallows it.
            throw e
        }
    }

    /**
     * 是否上报
     * 不同业务需求可以重写此方法来定制化添加的上报
     * 比如接口耗时大于1000ms才上报，或者只有状态码不为200才上报
     * @return true：上报   false：不上报
     */
    open fun shouldReport(request: Request, response: Response?, exception: Exception?): Boolean {
        return true
    }

    open fun validateReportData(reportDataMap: Map<String, Any?>) {
        //do nothing，可以在此方法中对上报数据做校验
    }

}
