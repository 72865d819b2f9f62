package com.landaren.combo.net.okhttp

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Collects what a request config lambda sets (method and body, headers, query parameters) and
 * turns it into an okhttp Request for the url it was made with.
 */
class OkHttpRequestBuilder(val url: String) {
    private val headerMap = LinkedHashMap<String, String>()
    private val queryMap = LinkedHashMap<String, String>()
    var method: String = "GET"
        private set
    var body: RequestBody? = null
        private set

    fun get(): OkHttpRequestBuilder {
        method = "GET"
        body = null
        return this
    }

    fun post(body: RequestBody): OkHttpRequestBuilder {
        method = "POST"
        this.body = body
        return this
    }

    /** A map body is sent as JSON. */
    fun post(params: Map<String, Any?>): OkHttpRequestBuilder =
        post(Gson().toJson(params).toRequestBody(JSON))

    /** A body set as a property is sent as JSON too. */
    var params: Map<String, Any?>? = null
        set(value) {
            field = value
            if (value != null) post(value)
        }

    fun header(key: String, value: String?): OkHttpRequestBuilder = headers(key to value)
    /** Any other body object is sent as its JSON. */
    fun post(body: Any): OkHttpRequestBuilder = when (body) {
        is RequestBody -> post(body)
        is Map<*, *> -> post(Gson().toJson(body).toRequestBody(JSON))
        else -> post(Gson().toJson(body).toRequestBody(JSON))
    }

    fun headers(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        pairs.forEach { (k, v) -> if (v != null) headerMap[k] = v }
        return this
    }

    fun headers(map: Map<String, String?>): OkHttpRequestBuilder =
        headers(*map.map { it.key to it.value }.toTypedArray())

    /** Query parameters, sent in key order. */
    fun sortQueries(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder {
        pairs.forEach { (k, v) -> if (v != null) queryMap[k] = v }
        return this
    }

    fun queries(vararg pairs: Pair<String, String?>): OkHttpRequestBuilder = sortQueries(*pairs)

    fun query(key: String, value: String?): OkHttpRequestBuilder = sortQueries(key to value)

    fun getHeaders(): Map<String, String> = headerMap

    fun getQueries(): Map<String, String> = queryMap

    fun build(): Request {
        val httpUrl = url.toHttpUrl().newBuilder()
        queryMap.toSortedMap().forEach { (k, v) -> httpUrl.addQueryParameter(k, v) }
        val builder = Request.Builder().url(httpUrl.build()).method(method, body)
        headerMap.forEach { (k, v) -> builder.header(k, v) }
        return builder.build()
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
