package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * The man-machine test the server asks for: its key and, for a slide test, the Geetest data.
 */
class CreateMMTEntity {
    @SerializedName("mmt_type")
    var mmtType: Int = 0

    @SerializedName("mmt_data")
    var mmtData: MMTData? = null

    /** A Geetest slide test is needed. */
    val isGee: Boolean
        get() = mmtType == 1 && mmtData != null

    /** The data the Geetest page starts with. */
    fun toGeeJson(): String = JSONObject().apply {
        put("challenge", mmtData?.challenge)
        put("gt", mmtData?.gt)
        put("success", mmtData?.success)
        put("new_captcha", true)
    }.toString()

    class MMTData {
        @SerializedName("challenge")
        var challenge: String = ""

        @SerializedName("gt")
        var gt: String = ""

        @SerializedName("mmt_key")
        var mmtKey: String = ""

        @SerializedName("success")
        var success: Int = 0

        @SerializedName("scene_type")
        var aliScene: String? = null
    }
}
