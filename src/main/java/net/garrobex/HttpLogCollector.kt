/*
 * Builds log maps for OkHttp exchanges and hands them to H5LogReporter. collectRequestData records
 * the request line, headers and body. collectLogData adds the response line, headers, body and
 * elapsed time, then nests the result under the http_info key. reportRetry adds the retry count
 * and reason to that nested map before reporting. A body is logged as text only when isPlainText
 * accepts it; otherwise the binaryContent marker is stored.
 */
package net.garrobex

import app.h5log.H5LogReporter
import java.io.EOFException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

object HttpLogCollector {

    private val utf8Charset = Charset.forName("UTF-8")

    /**
     * Any Content-Encoding other than identity (compared case-insensitively), such as gzip, counts
     * as encoded. A missing header counts as not encoded.
     */
    fun isContentEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    /**
     * 收集请求行、请求头、请求体，以及响应行、响应头、响应体和收到响应的时间
     */
    fun collectLogData(startTime: Long, request: Request, response: Response?): HashMap<String, Any?> {
        val httpInfo = collectRequestData(request)
        if (response != null) {
            // The keys inside this string come from the constants below, giving for example
            // {protocol: http/1.1, http_code: 200, response_message: OK}.
            httpInfo[responseLine] = "{$protocol: ${response.protocol}, $httpCode: ${response.code}, $responseMessage: ${response.message}}"
            // 如果响应头数据不为空，才需要解析
            val responseHeaderMap = response.headers.toMultimap()
            if (!responseHeaderMap.isEmpty()) {
                // 保存到组装json对象
                httpInfo[responseHeaders] = responseHeaderMap
            }
            val responseBody = response.body
            val cHeaders = response.headers
            if(isContentEncoded(cHeaders)) {
                // Encoded bodies are never read or decompressed; only a placeholder is stored.
                httpInfo[HttpLogCollector.responseBody] = "encoded body"
            } else if (responseBody != null) {
                val source = responseBody.source()
                // Buffers the whole body inside the source so it can be inspected. The caller can
                // still read the body later, because only a clone is read below.
                source.request(Long.MAX_VALUE)
                val buffer = source.buffer()
                // 获取content的字符集
                var charset: Charset? = utf8Charset
                val contentType = responseBody.contentType()
                contentType?.let {
                    charset = contentType.charset(utf8Charset)
                }
                // isPlainText copies from the buffer, so the buffer keeps its full content.
                if (!isPlainText(buffer)) {
                    httpInfo[HttpLogCollector.responseBody] = binaryContent
                } else {
                    // 保存到组装json对象
                    if (responseBody.contentLength() != 0L) {
                        // This is skipped only when the declared length is exactly 0. An unknown
                        // length of -1 still logs the buffered text.
                        httpInfo[HttpLogCollector.responseBody] = charset?.let { buffer.clone().readString(it) }
                    }
                }
            }
        }
        // 收到响应的时间
        httpInfo[receivedResponseTime] = System.currentTimeMillis() - startTime
        // The elapsed time is measured when this line runs, after any body buffering. The whole
        // map is nested under the single http_info key.
        return hashMapOf(HttpLogCollector.httpInfo to httpInfo)
    }

    fun collectRequestData(request: Request): MutableMap<String, Any?> {
        val httpInfo = mutableMapOf<String, Any?>()
        // 保存请求数据
        val method = request.method
        // Both the URL string and the scheme, such as "https", are read through java.net.URL.
        val urlString = request.url.toUrl().toString()
        val schema = request.url.toUrl().protocol
        // 保存请求行数据
        httpInfo[requestLine] = "{${HttpLogCollector.method}: $method, $url: $urlString, $protocol: $schema}"
        val requestDataMap = request.headers.toMultimap()
        if (!requestDataMap.isEmpty()) {
            // 保存请求头到组装json对象
            httpInfo[requestHeaders] = request.headers.toMultimap()
        }
        val requestBody = request.body
        // 本次接口有请求体才需要解析
        if (requestBody != null) {
            val requestDataBuffer = Buffer()
            requestBody.writeTo(requestDataBuffer)
            // 获取content的字符集
            var charset: Charset? = utf8Charset
            val contentType = requestBody.contentType()
            contentType?.let {
                charset = contentType.charset(utf8Charset)
            }
            // 保存到组装json对象
            if (isPlainText(requestDataBuffer)) {
                // The body was serialized into a local buffer, so reading that buffer here leaves
                // the Request object unchanged.
                httpInfo[HttpLogCollector.requestBody] = charset?.let { requestDataBuffer.readString(it) }
            } else {
                httpInfo[HttpLogCollector.requestBody] = binaryContent
            }
        }
        return httpInfo
    }

    fun reportData(data: Map<String, Any?>) {
        // The map is copied first, and the cast treats its values as non-null without checking
        // them.
        @Suppress("UNCHECKED_CAST")
        H5LogReporter.getInstance().reportHttp(data.toMutableMap() as MutableMap<String, Any>)
    }

    fun reportRetry(startTime: Long, request: Request, response: Response?, retryCount: Int, retryReason: String) {
        val data = collectLogData(startTime, request, response)
        // Count and reason sit at the top level, next to http_info, not inside it.
        data[HttpLogCollector.retryCount] = retryCount
        data[HttpLogCollector.retryReason] = retryReason
        @Suppress("UNCHECKED_CAST")
        H5LogReporter.getInstance().reportHttpRetry(data as MutableMap<String, Any>)
    }

    /**
     * 判断body是否为字符串文本
     * 只复制前64字节到新的buffer中检查，最多读取16个字符，遇到非空白的控制字符则视为二进制内容
     * 这里换新buffer是因为Buffer是不支持重复读
     * @param receive 收到或发送出去body的内容
     * @return body是字符串文本时返回true
     */
    fun isPlainText(receive: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // At most 64 bytes are examined. For example, a 10-byte body copies all 10 bytes, and
            // a 1 KB body copies 64.
            val byteCount = if (receive.size < 64L) receive.size else 64L
            receive.copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    return true
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (ignored: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    // 约定：如果body是二进制数据，则展示下面的内容
    const val binaryContent = "binary content"
    // 接口请求相关 协议名称 请求方式 请求的url地址 传输协议的类型（协议或安全协议）
    const val method = "method"
    const val url = "url"
    const val protocol = "protocol"

    // // 定义请求头和请求体 请求行的key {method:$method, url: $url, protocol: $protocol}
    const val requestLine = "request_line"
    const val requestHeaders = "request_headers"
    const val requestBody = "request_body"

    // 接口响应相关 响应码 响应信息 响应行 响应头 响应体
    const val httpCode = "http_code"
    const val responseMessage = "response_message"
    const val responseLine = "response_line"
    const val responseHeaders = "response_headers"
    const val responseBody = "response_body"
    const val exceptionMessage = "exception_message"

    // 收到响应的时间 重试次数 重试原因
    const val receivedResponseTime = "received_response_time"
    const val retryCount = "retry_count"
    const val retryReason = "retry_reason"
    // 总的接口信息
    const val httpInfo = "http_info"
}
