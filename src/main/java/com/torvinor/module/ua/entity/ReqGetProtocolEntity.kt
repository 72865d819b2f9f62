/*
 * Request for a protocol by app, language, channel and version numbers, usable as a Gson body or
 * as a string map.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

class ReqGetProtocolEntity (@SerializedName("app_id") val appid:String,
                            val language: String,
                            @SerializedName("channel_id")var channelId:String?){

    var minimum:Long = 0

    var major:Long = 0


    /**
     * Versions default to 0 and a null channel becomes an empty string, so all five keys always
     * hold a value.
     */
    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()

        map["app_id"] = appid
        map["language"] = language
        map["major"] = "" + major.toString()
        map["minimum"] = "" + minimum.toString()
        map["channel_id"] = channelId ?: ""
        return map
    }
}
