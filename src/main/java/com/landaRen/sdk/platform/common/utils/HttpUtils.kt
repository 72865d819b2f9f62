/*
 * Forwards a form post to OkhttpHelper, passing an extra "mdk" to "true" map with every call.
 */
package com.landaRen.sdk.platform.common.utils

import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper

object HttpUtils {
    fun <T> post(url: String, param: Map<String, Any>, callback: Callback<T>) {
        OkhttpHelper.post(url, param, mapOf("mdk" to "true") , callback, false)
    }
}
