/*
 * Flattens a pay-module event into a string map tagged with module "pay" and hands it to the log
 * uploader.
 */
package com.landaren.combo.account.goods.h5log

import com.torvinor.support.base.KibanaDataReport
import org.json.JSONObject

/** Logs the pay module's goods-platform calls to the log uploader. */
object GoodsPlatH5Report {

    fun payModuleKibanaReport(eventName: String, map: Map<String, Any?>) {
        val hashMap = HashMap<String, String?>()
        hashMap["module"] = "pay"
        hashMap["event"] = eventName
        // Every value is turned into a string first, so a null arrives as "null".
        hashMap["combo_param"] = JSONObject(map.mapValues { it.value.toString() }).toString()
        KibanaDataReport.getInstance().report(hashMap)
    }
}
