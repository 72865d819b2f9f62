/*
 * Wraps each OkHttp call so that its outcome becomes a network alarm sent through
 * KibanaDataReport. intercept proceeds with the chain, asks needReport whether to report,
 * classifies the HTTP status or the thrown exception, and collects the x-trace-id header and a
 * body snapshot. It then hands them to reportNetworkAlarm, which builds the report map, lets
 * callbackReport edit it, and sends the alarm. Each method first checks m__m with its own index (0
 * to 5) and lets invocationDispatch take over when that index is redirected.
 */
package com.torvinor.support.base

import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException

import okio.Buffer
import okio.BufferedSource

import org.json.JSONException
import org.json.JSONObject

/***
 *@description 网络请求上报拦截器，将请求结果作为告警上报。
 */
open class OfficialReportInterceptor: Interceptor {

    private val utf8: Charset = Charset.forName("UTF-8") // UTF-8编码格式
    /**
     * Sent as network_data in place of the body when isPlaintext rejects the first bytes.
     */
    private val binaryTips: String = "binary content"

    /**
     * 网络拦截器
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (m__m != null && (m__m?.isRedirect(0) == true)) {
            return (m__m?.invocationDispatch(0, this, chain) as Response)
        }

        val request = chain.request() // 初始请求
        var requestUrl: String          // 请求接口
        // Stays "0" if proceed throws. If a later step throws after the status is read, the
        // exception report keeps the real code.
        var statusCode: String = "0"    // http code
        var traceId: String = ""        // Response Header 中携带的 Trace ID
        var errCode: NetworkErrCode = NetworkErrCode.NO_ERROR   // 错误类型
        var alarmCode: KibanaAlarmCode = KibanaAlarmCode.CODE_SUCCESS   // 告警编码
        var message: String             // 错误信息
        var data: Any? = null           // 返回包数据

        /**
         * 1. 错误被catch到，则errCode进行区分上报后抛出；2. 成功则处理后上报。
         */
        try {
            // proceed runs before needReport because the decision takes the response code. When
            // reporting is off, the response is returned untouched.
            val response = chain.proceed(request)   // 主包请求
            // 是否需要上报
            if (!needReport(request, response, null)) {
                return response
            }
            requestUrl = request.url.toUrl().toString()
            statusCode = response.code.toString()

            // Only exactly 200 counts as success. For example, 204 or 302 map to CODE_NET_OTHER,
            // 404 to CODE_NET_4XX, and 503 to CODE_NET_5XX.
            when (response.code) {
                200 -> alarmCode = KibanaAlarmCode.CODE_SUCCESS
                in 400..499 -> alarmCode = KibanaAlarmCode.CODE_NET_4XX
                in 500..599 -> alarmCode = KibanaAlarmCode.CODE_NET_5XX
                else -> alarmCode = KibanaAlarmCode.CODE_NET_OTHER
            }
            // 上报错误信息
            message = if (alarmCode != KibanaAlarmCode.CODE_SUCCESS) "status_code:$statusCode,url:$requestUrl" else ""
            // Response Header
            val headers = response.headers.toMultimap()
            if (null != headers && headers.containsKey("x-trace-id")) {
                traceId = headers.get("x-trace-id").toString()
            }

            // 读取response.body内容
            val responseBody = response.body
            // A body with any Content-Encoding other than identity is not read, leaving data null.
            if (!bodyEncoded(response.headers) && null != responseBody) {
                val source: BufferedSource = responseBody.source()
                // Buffers the whole body. Reading through a clone of that buffer leaves the bytes
                // in place, so the caller still receives the full body.
                source.request(Long.MAX_VALUE)
                val buffer: Buffer = source.buffer

                // Content-Type
                var charset: Charset = this.utf8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(this.utf8) ?: this.utf8
                }
                // Content-Length
                if (responseBody.contentLength() != 0L) {
                    data = if (!isPlaintext(buffer)) {
                        binaryTips
                    } else {
                        try {
                            // Only a JSON object parses. An array or plain text throws
                            // JSONException and becomes an object holding the parser message under
                            // json_error.
                            JSONObject(buffer.clone().readString(charset))
                        } catch (e: JSONException) {
                            JSONObject().apply {
                                put("json_error", e.message)
                            }
                        }
                    }
                }
            }
            reportNetworkAlarm(alarmCode.code, message, traceId, requestUrl, statusCode, errCode.code, data)
            return response
        } catch (e: Exception) {
            if (needReport(request, null, e)) {
                // RouteException and the two socket exceptions are tested before the IOException
                // branch, because UnknownHostException and SocketTimeoutException are IOException
                // subclasses and would otherwise be labelled IO_EXCEPTION.
                errCode = if (e is RouteException) {    // RouteException
                    NetworkErrCode.ROUTE_EXCEPTION
                } else if (e is UnknownHostException) { // UnknownHost
                    NetworkErrCode.HOST_EXCEPTION
                } else if (e is SocketTimeoutException) {   // SocketTimeoutException
                    NetworkErrCode.TIMEOUT_EXCEPTION
                } else if (e is IOException) {  // Other IOException
                    NetworkErrCode.IO_EXCEPTION
                } else {    // OTHER
                    NetworkErrCode.UNKONOWN_EXCEPTION
                }

                // No branch above yields NO_ERROR, so every reported exception carries
                // CODE_NET_EXCEPTION.
                alarmCode =  if (errCode != NetworkErrCode.NO_ERROR) KibanaAlarmCode.CODE_NET_EXCEPTION else alarmCode
                requestUrl = request.url.toUrl().toString()
                // A null exception message becomes the string "null".
                message = e.message.toString()

                reportNetworkAlarm(alarmCode.code, message, traceId, requestUrl, statusCode, errCode.code, data)
            }
            throw e
        }
    }

    private fun reportNetworkAlarm(
        code: Int, message: String, traceId: String, requestUrl: String, statusCode: String,
        errorCode: String, data:Any?) {
        if (m__m != null && (m__m?.isRedirect(3) == true)) {
            m__m?.invocationDispatch(3, this, code, message, traceId, requestUrl, statusCode, errorCode, data)
            return
        }
        var code = code
        var errorCode = errorCode
        // 非指定域名的请求按域名异常上报
        if (!requestUrl.contains("examplestudio") && !requestUrl.contains("exampleworld")) {
            code = KibanaAlarmCode.CODE_NET_EXCEPTION.code
            errorCode = NetworkErrCode.DOMAIN_EXCEPTION.code
        }
        val dataMap = mutableMapOf(
            "tk_request_id" to traceId,
            "network_url" to requestUrl,
            "network_status_code" to statusCode,
            "network_error_code" to errorCode,
            "network_data" to data
        )
        // callbackReport runs before module is added, so an override can add or replace keys, but
        // any module value it sets is overwritten with "network".
        callbackReport(dataMap)
        dataMap["module"] = "network"
        KibanaDataReport.getInstance().alarm(
            code,
            message,
            dataMap
        )
    }

    private fun bodyEncoded(headers: Headers): Boolean {
        if (m__m != null && (m__m?.isRedirect(5) == true)) {
            return (m__m?.invocationDispatch(5, this, headers) as Boolean)
        }

        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    private fun isPlaintext(buffer: Buffer): Boolean {
        if (m__m != null && (m__m?.isRedirect(4) == true)) {
            return (m__m?.invocationDispatch(4, this, buffer) as Boolean)
        }

        try {
            val prefix = Buffer()
            // Copies at most 64 bytes and decodes at most 16 code points. For example, a 10-byte
            // body is copied whole.
            val byteCount = if (buffer.size < 64L) buffer.size else 64L
            buffer.copyTo(prefix, 0L, byteCount)
            var i = 0
            while (i < 16 && !prefix.exhausted()) {
                val codePoint = prefix.readUtf8CodePoint()
                // Tab, newline and carriage return are control characters but also whitespace, so
                // they pass. A NUL byte fails.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            return true
        } catch (e: EOFException) {
            return false
        }
    }

    /**
     * 判断是否需要使用拦截器做上报操作。
     * 由[KibanaAlarmConfig.needReport]根据配置判断
     * @param request 当前request对象，可以通过添加Header skip_report为true来跳过上报
     * @param response 当前response对象，可为空
     * @param e 当前异常信息，可为空
     */
    open fun needReport(request: Request, response: Response?, e: Exception?): Boolean {
        if (m__m != null && (m__m?.isRedirect(1) == true)) {
            return (m__m?.invocationDispatch(1, this, request, response, e) as Boolean)
        }
        // 若Header中skip_report为true则跳过上报逻辑
        if ("true" == request.header("skip_report")) {
            return false
        }
        val url = request.url.toUrl().toString() // 完整URL
        // 交由KibanaAlarmConfig判断
        return KibanaAlarmConfig.needReport(response?.code, url)
    }

    /**
     * 统一上报callback回调接口
     */
    open fun callbackReport(reportDataMap: MutableMap<String, Any?>) {
        if (m__m != null && (m__m?.isRedirect(2) == true)) {
            m__m?.invocationDispatch(2, this, reportDataMap)
            return
        }

    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
