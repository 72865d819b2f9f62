package network

import com.landaren.zennorio.commonlib.utils.ApiUtils
import http.interceptor.HeaderInterceptor
import net.garrobex.ApiUrlRewriteInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import net.alsanix.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The app's Retrofit factory: one client whose HeaderInterceptor adds the app's x-rpc headers (with a
 * logged-in player's signed combo token), whose ApiUrlRewriteInterceptor sends each request to the
 * host its "urlname" header names, and whose converter turns a non-zero retcode into ApiException;
 * services are cached per interface.
 */
object RetrofitClient {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(ApiUrlRewriteInterceptor())
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ApiUtils.getHost(ApiUtils.HOST_TYPE.API_CLOUD))
            .client(client)
            .addConverterFactory(GsonConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    @JvmStatic
    fun <T> create(clazz: Class<T>): T = retrofit.create(clazz)

    @JvmStatic
    fun <T> getOrCreate(clazz: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(clazz) { create(clazz) as Any } as T
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = getOrCreate(clazz)
}
