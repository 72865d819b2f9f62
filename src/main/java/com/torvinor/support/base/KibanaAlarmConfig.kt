/*
 * Decides whether a network result should be reported, using the network_report_config entry of
 * BaseInfo's config. Reporting needs enable to equal 1, no url_paths entry appearing in the URL
 * and a code not listed in status_codes.
 */
package com.torvinor.support.base

import android.text.TextUtils
import com.landaRen.support.utils.GsonUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object KibanaAlarmConfig {
    @JvmField
    var m__m: RuntimeDirector? = null

    /*
    *  返回true ： 需要上报
    *  返回false ： 不上报（未配置、未开启、路径被过滤或状态码被过滤）
    * */
    fun needReport(code: Int?, url: String?): Boolean {

        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, code, url) as Boolean
        }
        if (!BaseInfo.getInstance().getConfig().containsKey("network_report_config")) return false
        if (TextUtils.isEmpty(url)) return false
        // Set first by the path check and then by the status check; its negation is the result.
        var filter: Boolean
        try {
            val networkReportJson: String =
                GsonUtils.toString(BaseInfo.getInstance().getConfig().get("network_report_config"))
            val json = JSONObject(networkReportJson)
            val enable =
                json.optInt("enable", -1) == 1

            if (!enable) return false
            val urlPaths: List<String> =
                GsonUtils.toList(json.optString("url_paths"), String::class.java)
            filter = false
            // This is a substring match, so the entry api/log filters any URL containing
            // api/log/upload.
            for (urlPath in urlPaths) {
                if (url != null) {
                    if (url.contains(urlPath)) {
                        filter = true
                        break
                    }
                }
            }
            if (filter) return false
            val statusCodes: List<Int> =
                GsonUtils.toList(json.optString("status_codes"), Int::class.java)

            // For example, code 404 with status_codes [404, 500] gives false.
            filter = statusCodes.contains(code)

        } catch (e: Exception) {
            // Malformed JSON or list values land here and suppress reporting.
            e.printStackTrace()

            return false
        }
        return !filter

    }
}
