package com.landaren.zennorio.commonlib.utils

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Base URLs of the app's servers. Every host type is served under one base URL, set by the
 * "cloud.api.base" system property (the start command and the tests point it at the local
 * stand-ins) or by [baseUrl].
 */
object ApiUtils {

    enum class HOST_TYPE {
        API_CDN,
        API_CLOUD,
        API_ANNOUNCEMENT,
        API_MATRIX,
        API_FEEDBACK_REMIND,
        API_UPGRADE,
        API_MDK,
        API_BBS_TAKUMI
    }

    @JvmStatic
    var baseUrl: String = System.getProperty("cloud.api.base", "http://localhost:18421")

    @JvmStatic
    fun getHost(type: HOST_TYPE): String = baseUrl.trimEnd('/') + "/"

    @JvmStatic
    fun getHostOverSea(type: HOST_TYPE): String = getHost(type)

    /** A host constant's URL on [baseUrl]'s scheme, host and port; its path and query stay. */
    @JvmStatic
    fun onThisMachine(url: String): String {
        val base = baseUrl.toHttpUrl()
        return url.toHttpUrl().newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString()
    }
}
