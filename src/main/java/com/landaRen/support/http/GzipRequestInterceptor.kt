/*
 * Interceptor that asks for gzip on requests with a body and then gunzips a 200 response whose
 * Accept-Encoding or Content-Encoding header mentions gzip.
 */
package com.landaRen.support.http

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class GzipRequestInterceptorKt : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Requests without a body, such as GETs, or that already set Accept-Encoding are passed
        // through unchanged.
        if (original.body == null || original.header("Accept-Encoding") != null) {
            return chain.proceed(original)
        }
        return chain.proceed(original.newBuilder().header("Accept-Encoding", "gzip").build()).let {
            // Non-200 responses are returned as received. For a 200, the whole body is read into
            // memory.
            if(it.code == 200) {
                it.newBuilder().body(it.body?.let { body->
                    var bytes = body.contentType()
                    var uncompress = body.bytes()
                    for(name in it.headers.names()) {
                        if (name.equals("Accept-Encoding", true) || name.equals("Content-Encoding", true)) {
                            // Decompression happens at most once, on the first matching header.
                            // The original content type is kept on the rebuilt body.
                            if (it.headers[name]?.contains("gzip", true) == true) {
                                uncompress = java.util.zip.GZIPInputStream(uncompress.inputStream()).readBytes()
                                break
                            }
                        }
                    }
                    uncompress?.let { data ->
                        data.toResponseBody(bytes)
                    }
                }).build()
            } else {
                it
            }
        }
    }

}
