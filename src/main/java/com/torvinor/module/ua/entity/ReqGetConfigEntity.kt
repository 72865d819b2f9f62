/*
 * Request body with app id, channel id and client; Gson renames the first two to snake_case keys.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

class ReqGetConfigEntity(@SerializedName("app_id") val appid:String,
                         @SerializedName("channel_id") val channelId:String,
                         val client:String) {

}
