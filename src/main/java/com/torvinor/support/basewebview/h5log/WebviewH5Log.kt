package com.torvinor.support.basewebview.h5log

import com.torvinor.support.base.KibanaDataReport
import org.json.JSONObject

/**
 * Log lines of the SDK web pages, sent through the Kibana log queue like the other modules' H5
 * logs. tag names the page instance (for example the page name or the web view type).
 */
object WebviewH5Log {

    fun h5Report(key: String, tag: String?, param: Map<String, Any?>?, type: WebviewType?) {
        val jsonObject = JSONObject()
        param?.forEach { jsonObject.put(it.key, it.value.toString()) }
        val hashMap = HashMap<String, String?>()
        hashMap["module"] = "webview"
        hashMap["event"] = key
        hashMap["webview_tag"] = tag
        hashMap["webview_type"] = type?.webviewType
        hashMap["combo_param"] = jsonObject.toString()
        KibanaDataReport.getInstance().report(hashMap)
    }
}
