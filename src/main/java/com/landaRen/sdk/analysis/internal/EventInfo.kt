/*
 * A Gson model of one user action, with each property mapped to a snake_case JSON key. Every field
 * carries @Expose, so serializers limited to exposed fields still write them all.
 */
package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventInfo {
        @SerializedName("time")
        @Expose
        var time: String = ""
        @SerializedName("action_id")
        @Expose
        var actionId: Int = 0
        @SerializedName("btn_name")
        @Expose
        var btn_name: String = ""
        @SerializedName("module_id")
        @Expose
        var moduleId: String = ""
        @SerializedName("module_name")
        @Expose
        var moduleName: String = ""
        @SerializedName("index")
        @Expose
        var index: String = ""
        /**
         * Defaults to null, so Gson leaves the key out unless nulls are serialized.
         */
        @SerializedName("extra_info")
        @Expose
        var extra_info: Map<String, Any>? = null
}
