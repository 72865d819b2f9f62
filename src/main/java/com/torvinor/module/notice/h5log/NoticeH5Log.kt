/*
 * Turns an event's parameters into one JSON string and reports it through KibanaDataReport, with
 * the module fixed as "notice" and the given event name.
 */
package com.torvinor.module.notice.h5log

import com.torvinor.support.base.KibanaDataReport
import org.json.JSONObject

object NoticeH5Log {

  fun h5Report(eventName: String, map: Map<String, Any?>? = mutableMapOf()) {
    val jsonObject = JSONObject()
    if (map != null) {
      for (entry in map.entries) {
        // A null value becomes the string "null", because toString is called on the nullable
        // value.
        jsonObject.put(entry.key, entry.value.toString())
      }
    }
    val hashMap = HashMap<String, String?>()
    hashMap["module"] = "notice"
    hashMap["event"] = eventName
    hashMap["combo_param"] = jsonObject.toString()
    KibanaDataReport.getInstance().report(hashMap)
  }
}
