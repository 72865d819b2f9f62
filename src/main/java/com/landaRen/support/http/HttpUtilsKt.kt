/*
 * Holds one process-wide OkHttpClient and caches Retrofit instances by base URL. Callers set
 * per-request timeouts with connect_timeout, read_timeout and write_timeout headers, which the
 * application interceptor applies and the network interceptor strips. addInterceptor and
 * resetKeepAliveConnectTime swap in a rebuilt client, but a cached Retrofit keeps the client it
 * was built with. Those calls must therefore come before the first create for a base URL.
 */
package com.landaRen.support.http

import android.text.TextUtils
import com.landaRen.support.constants.S
import com.landaRen.support.utils.LogUtils

import kotlinx.coroutines.CoroutineScope

import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtilsKt {

    private var okHttpClient: OkHttpClient
    private var httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogUtils.d("http message:$message")
        }
    })
    /**
     * Because the keys are weak, an entry can vanish once its URL string is no longer referenced,
     * and create then builds a new Retrofit.
     */
    private val mRetrofits = WeakHashMap<String, Retrofit>()
    private const val TIME_OUT = 20                    //超时时间
    private val interceptor: Interceptor = Interceptor { chain ->
        val request: Request = chain.request()
        val connect =  request.header("connect_timeout")
        val read = request.header("read_timeout")
        val write = request.header("write_timeout")
        // A read_timeout header of "5" gives a 5-second read timeout, and a missing or empty
        // header falls back to TIME_OUT. A non-numeric value throws NumberFormatException.
        val newChain = chain.withConnectTimeout(
            if (TextUtils.isEmpty(connect)) TIME_OUT else connect!!.toInt(),
            TimeUnit.SECONDS
        )
            .withReadTimeout(if (TextUtils.isEmpty(read)) TIME_OUT else read!!.toInt(), TimeUnit.SECONDS)
            .withWriteTimeout(if (TextUtils.isEmpty(write)) TIME_OUT else write!!.toInt(), TimeUnit.SECONDS)
        newChain.proceed(
            request
        )
    }

    /**
     * Network interceptors run after every application interceptor, so the timeout headers have
     * already been read. They are removed here so they are never sent.
     */
    private val networkInterceptor: Interceptor = Interceptor {
        val request: Request = it.request()
        var newRequest: Request? = null
        val builder = request.newBuilder()

        if (!TextUtils.isEmpty(request.header("connect_timeout"))) {
            builder.removeHeader("connect_timeout")
        }
        if (!TextUtils.isEmpty(request.header("read_timeout"))) {
            builder.removeHeader("read_timeout")
        }
        if (!TextUtils.isEmpty(request.header("write_timeout"))) {
            builder.removeHeader("write_timeout")
        }
        newRequest = builder.build()


        val response: Response = it.proceed(newRequest)
        response
    }

    var fontsPath: String? = null

    @JvmStatic
    @JvmOverloads
    fun addInterceptor(interceptor: Interceptor, append: Boolean = false) {
        // The contains check stops the same instance from being added twice. Without append, the
        // new interceptor goes in at the logging interceptor's index, so it runs before logging
        // and its changes show in the log.
        if (!okHttpClient!!.interceptors().contains(interceptor)) {
            val builder: OkHttpClient.Builder = okHttpClient!!.newBuilder()
            if (append) {
                builder.interceptors().add(interceptor)
            } else {
                builder.interceptors().add(
                    okHttpClient!!.interceptors().indexOf(httpLoggingInterceptor),
                    interceptor
                )
            }
            okHttpClient = builder.build()

            LogUtils.d("okHttpClient: ${okHttpClient.interceptors()}")
        }
    }

    /**
     * Create an implementation of the API defined by the [clazz] interface.
     */
    @JvmStatic
    fun <T> create(clazz: Class<T>, baseUrl: String): T {
        return create(baseUrl).create(clazz)
    }

    private fun create(baseUrl: String): Retrofit {
        var retrofit = mRetrofits[baseUrl]
        if (retrofit == null) {
            retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
            mRetrofits[baseUrl] = retrofit
        }
        return requireNotNull(retrofit)
    }

    /**
     * 处理结果
     */
    suspend fun <T : Any?> map(block: suspend CoroutineScope.() -> BaseResponse<T>): Result<T?> {
        return APIUtils.wrap(block)
    }

    @JvmStatic
    fun resetKeepAliveConnectTime(seconds: Int) {
        //剔除不可用连接的间隔时间（s），OkHttp默认5分钟就会关闭这些连接
        val connectionPool = ConnectionPool(5, seconds.toLong(), TimeUnit.SECONDS)
        // The new pool keeps at most 5 idle connections for the given seconds. Connections in the
        // old pool are not carried over.
        okHttpClient = okHttpClient.newBuilder().connectionPool(connectionPool).build()
    }

    @JvmStatic
    fun  setNoticeWords(unknownHost: String?, timeOut: String?, loading: String?) {
        // Only non-empty values overwrite, so null or "" keeps the previous wording.
        if (!TextUtils.isEmpty(unknownHost)) {
            S.unknowHost = unknownHost
        }
        if (!TextUtils.isEmpty(timeOut)) {
            S.httpTimeOut = timeOut
        }
        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading
        }
    }

    @JvmStatic
    fun setTimeOutNotice(httpError429: String?, httpError4xx: String?, httpErrorServer5xx: String?) {
        // Unlike setNoticeWords, this always assigns. The 4xx and 5xx texts get "(%s)" appended as
        // a format slot, so "Bad request" becomes "Bad request(%s)".
        S.httpError429 = httpError429
        S.httpError4xx = "$httpError4xx(%s)"
        S.httpErrorServer5xx = "$httpErrorServer5xx(%s)"
    }

    init {
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // BODY logs full payloads, so credential and cookie headers are masked in the log.
        httpLoggingInterceptor.redactHeader("Authorization")
        httpLoggingInterceptor.redactHeader("Proxy-Authorization")
        httpLoggingInterceptor.redactHeader("Cookie")
        httpLoggingInterceptor.redactHeader("Set-Cookie")
        // Timeouts are applied first, then GzipRequestInterceptorKt, then logging, so the log
        // shows the request after gzip has run.
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(GzipRequestInterceptorKt())
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)    //连接超时
            .addNetworkInterceptor(networkInterceptor)
            .connectionPool(ConnectionPool(5, TIME_OUT.toLong(), TimeUnit.SECONDS))
            .build()
    }
}
