/*
 * Fetches the remote report configuration through Retrofit, with retries and structured result
 * logging. init picks an EnvConfig2 from env and area and builds the Retrofit client, so it must
 * run before fetchConfig, since retrofit is lateinit and throws if read before assignment.
 * fetchConfig starts loadConfig with two retries, and each failed attempt re-enters loadConfig
 * with one fewer retry. This stops on success, on a 403 or 429 response, or when retries run out.
 * Final outcomes reach the optional ResultCallback and, when it is set, the logSink map consumer.
 */
package app.report

import android.content.Context
import app.monitor.HttpLogInterceptor
import aerial.sdk.SdkParam
import api.attribution.LoadConfigService
import app.tracker2.EnvConfig2
import app.tracker2.TrackLog
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object NetworkService {

    private lateinit var retrofit: Retrofit
    /**
     * Default that baseUrl reads until init replaces it.
     */
    private var config: EnvConfig2 = EnvConfig2.CnProdConfig
    /**
     * Optional receiver of flat string maps describing each final fetch outcome; intermediate
     * retries are only written to TrackLog.
     */
    var logSink: ((Map<String, String>) -> Unit)? = null

    /**
     * Reads uploadUrl from the current config, which is not the configBaseUrl that Retrofit is
     * built with.
     */
    val baseUrl: String get() = config.uploadUrl

    fun init(context: Context, env: String, area: String) {
        this.config = EnvConfig2.forEnvAndArea(env, area)
        // Rebuilds the client on every call, so calling init again replaces retrofit for later
        // requests.
        buildRetrofit(context, this.config)

        TrackLog.debug("NetworkService init success: env=${env}, area=${area}, env=${this.config.name}")
    }

    private fun buildRetrofit(context: Context, c: EnvConfig2) {
        val httpLoggingInterceptor = HttpLogInterceptor.InterceptorBuilder(context).build()
        // logTraffic is a network interceptor, so it runs below the application-level
        // HttpLogInterceptor; the 5-second call timeout applies to each attempt separately because
        // every retry makes a new call.
        val okHttpClient = OkHttpClient().newBuilder()
            .addNetworkInterceptor(::logTraffic)
            .addInterceptor(httpLoggingInterceptor)
            .callTimeout(5, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(c.configBaseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun logTraffic(chain: Interceptor.Chain): Response {
        val request = chain.request()
        TrackLog.verbose("request: ${request}")

        val response = chain.proceed(request)
        TrackLog.verbose("response: ${response}")

        return response
    }

    interface ResultCallback<T> {
        /**
         * On success, extra carries the attempt index under "retry".
         */
        fun onSuccess(response: ApiResponse<T>, extra: MutableMap<String, String>? = hashMapOf())
        fun onFailure(message: String, extra: MutableMap<String, String>? = hashMapOf())
    }

    fun fetchConfig(param: SdkParam, callback: ResultCallback<ReportConfig>?) {
        loadConfig(2, param, callback)
    }

    /**
     * retryCount is the number of retries still left, so 2 - retryCount is the number already
     * made: the first attempt reports 0 and the third reports 2.
     */
    private fun loadConfig(retryCount: Int, param: SdkParam, callback: ResultCallback<ReportConfig>?) {
        val apiService = retrofit.create(LoadConfigService::class.java)
        apiService.loadConfig(appId = param.appId).enqueue(object : Callback<ApiResponse<ReportConfig>> {
            override fun onResponse(call: Call<ApiResponse<ReportConfig>>, response: retrofit2.Response<ApiResponse<ReportConfig>>) {
                val config = response.body()
                // A successful HTTP status with an empty body or a nonzero retcode is still
                // treated as a failure.
                if (!response.isSuccessful || config == null || config.retcode != 0) {
                    // Forbidden and rate-limited responses are not retried
                    if (response.code() == 403 || response.code() == 429 || retryCount <= 0) {
                        logSink?.invoke(
                            hashMapOf(
                                "module" to "attribution",
                                "msg" to "FETCH_CONFIG",
                                "result" to "failure",
                                "retry_count" to (2 - retryCount).toString(),
                                "http_error_code" to response.code().toString(),
                                "ret_code" to config?.retcode.toString(),
                                "error" to "http request error: ${response.message()}"
                            )
                        )
                        callback?.onFailure(
                            "request error. code: ${response.code()}, message: ${response.message()}",
                            mutableMapOf("error" to response.code().toString())
                        )
                    }
                    else {
                        TrackLog.error("loadConfig failed, code=${response.code()} retryCnt=${retryCount}")
                        // The retry is started from inside the callback, so each retry is a
                        // separate enqueued call built from a new service proxy.
                        loadConfig(retryCount - 1, param, callback)
                    }
                }
                else {
                    logSink?.invoke(
                        hashMapOf(
                            "module" to "attribution",
                            "msg" to "FETCH_CONFIG",
                            "result" to "success",
                            "retry_count" to (2 - retryCount).toString()
                        )
                    )
                    callback?.onSuccess(config, hashMapOf("retry" to (2 - retryCount).toString()))
                }
            }

            override fun onFailure(call: Call<ApiResponse<ReportConfig>>, t: Throwable) {
                // Transport errors such as timeouts have no status code, so they are always
                // retried while retries remain.
                if (retryCount > 0) {
                    TrackLog.error("loadConfig failed, retryCnt=${retryCount}")
                    loadConfig(retryCount - 1, param, callback)
                }
                else {
                    logSink?.invoke(
                        hashMapOf(
                            "module" to "attribution",
                            "msg" to "FETCH_CONFIG",
                            "result" to "failure",
                            "retry_count" to (2 - retryCount).toString(),
                            "error" to "an unexpected exception occurred: ${t.message}"
                        )
                    )
                    // Passes the default extra map, while the HTTP failure path passes the status
                    // code under "error".
                    callback?.onFailure("request failed: ${t.message}")
                }
            }
        })
    }
}
