/*
 * OkHttp interceptor that adds an app_sign header to requests whose host appears in
 * AbTestManager's API url, and passes all other requests through unchanged.
 */
package app.abtest3

import app.abtest2.AbTestManager
import okhttp3.Interceptor
import okhttp3.Response
import util.hash.md5

class SignInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val manager = AbTestManager

        // 只有请求abTest2相关接口时,才添加签名
        return if (manager.api.url.contains(request.url.host)) {
            // A missing experiment_id query parameter becomes an empty value, and scene_id is
            // always empty; the MD5 of this string is the signature.
            val str = "experiment_id=${request.url.queryParameter("experiment_id") ?: ""}&scene_id=&uid=${manager.deviceId}&key=${manager.appToken}"
            val sign = str.md5()
            chain.proceed(request.newBuilder().addHeader("app_sign", sign).build())
        } else {
            chain.proceed(request)
        }
    }
}
