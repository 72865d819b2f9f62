/*
 * Decides whether a request's status and URL should be reported, re-reading the
 * "network_report_config" entry from the production config center on each call. Checks run in
 * order: enable flag, ignored URL substrings, listed status codes; a missing entry, empty URL or
 * parse failure yields false.
 */
package com.landaren.combo.trace

import android.text.TextUtils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object KibanaAlarmConfig {
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    fun needReport(httpCode: Int?, url: String?): Boolean {
        // Hotfix redirection: a patched implementation takes over when present
        val director = runtimeDirector
        // Index 0 selects needReport on the director, whose result is cast to Boolean.
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(
                0,
                this,
                arrayOf<Any?>(httpCode, url)
            ) as Boolean
        }

        if (!ConfigCenter.prodConfig().getConfig()
                .containsKey("network_report_config")
        ) {
            return false
        }
        if (TextUtils.isEmpty(url)) {
            return false
        }
        try {
            val jsonConfig = JSONObject(
                JSONHelper.toJSONString(
                    ConfigCenter.prodConfig().getConfig()
                        .get("network_report_config") ?: ""
                )
            )
            // A missing "enable" defaults to -1, so only an explicit 1 enables reporting.
            if (jsonConfig.optInt("enable", -1) != 1) {
                return false
            }

            val ignoreUrls =
                GsonUtils.toList(
                    jsonConfig.optString("url_paths"),
                    String::class.java
                ) ?: emptyList()
            // Substring match: any URL containing a listed path is not reported.
            for (ignoreUrl in ignoreUrls) {
                if (url != null && url.contains(ignoreUrl)) {
                    return false
                }
            }

            val codes =
                GsonUtils.toList(
                    jsonConfig.optString("status_codes"),
                    Int::class.java
                ) ?: emptyList()
            // Listed codes are excluded: with [200, 304], a 500 gives true and a 200 false; a null
            // code is reported.
            return httpCode == null || !codes.contains(httpCode)

        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
    }

}
