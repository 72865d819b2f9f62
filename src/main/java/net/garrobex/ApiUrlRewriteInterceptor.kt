/*
 * OkHttp interceptor that redirects a request to a host chosen by its "urlname" header. The header
 * value is mapped through ApiType to a host type, ApiUtils supplies that host's base URL, and the
 * original path segments and encoded query are added to it. The header is stripped only when a
 * rewrite happens.
 */
package net.garrobex

import com.landaren.zennorio.commonlib.net.ApiType
import com.landaren.zennorio.commonlib.utils.ApiUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class ApiUrlRewriteInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val newBuilder = request.newBuilder()
        // 根据urlname请求头选择对应的host，并保留原请求的路径和参数
        val headerValues = request.headers(urlName)
        // Only the first urlname value picks the host, but removeHeader drops every value.
        if (headerValues.size > 0) {
            newBuilder.removeHeader(urlName)
            val apiType = ApiType.getApiType(headerValues[0])
            var httpUrl: HttpUrl? = null
            when (apiType) {
                ApiType.Type.API_CDN -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_CDN).toHttpUrlOrNull()
                ApiType.Type.API_CLOUD -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_CLOUD).toHttpUrlOrNull()
                ApiType.Type.API_ANNOUNCEMENT -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_ANNOUNCEMENT).toHttpUrlOrNull()
                ApiType.Type.API_CLOUD_MATRIX -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_MATRIX).toHttpUrlOrNull()
                ApiType.Type.API_FEEDBACK_REMIND -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_FEEDBACK_REMIND).toHttpUrlOrNull()
                ApiType.Type.API_UPGRADE -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_UPGRADE).toHttpUrlOrNull()
                ApiType.Type.API_MDK -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_MDK).toHttpUrlOrNull()
                ApiType.Type.API_BBS_TAKUMI -> httpUrl = ApiUtils.getHostOverSea(ApiUtils.HOST_TYPE.API_BBS_TAKUMI).toHttpUrlOrNull()
                else -> {
                }
            }
            // A null here means either an unmatched type or a base URL that toHttpUrlOrNull could
            // not parse. In that case the original request, with its urlname header still present,
            // proceeds.
            if (null != httpUrl) {
                val httpUrlBuilder = httpUrl.newBuilder()
                val pathSegments = url.pathSegments
                // Segments are appended after the base URL's own path. For example, base path /v1
                // plus request path /gamer/api/getQueueNewsList gives
                // /v1/gamer/api/getQueueNewsList.
                for (segment in pathSegments) {
                    httpUrlBuilder.addPathSegment(segment)
                }
                // The scheme, host and port come from the base URL. From the original URL only the
                // path and query carry over.
                httpUrlBuilder.encodedQuery(url.encodedQuery)
                val build = httpUrlBuilder.build()
                val proxyRequestBuilder = newBuilder.url(build)
                val proxyRequest = proxyRequestBuilder.build()
                return chain.proceed(proxyRequest)
            }
        }
        return chain.proceed(request)
    }

    companion object {
        private const val urlName = "urlname"
    }
}
