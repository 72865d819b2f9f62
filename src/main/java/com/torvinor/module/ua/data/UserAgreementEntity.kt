/*
 * Holds one user agreement record as Gson reads it: its ids, language, major and minimum versions,
 * creation time, and the user_proto and priv_proto strings, which stay null when absent.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserAgreementEntity {
    /**
     * id : 29
     * language : zh-CN
     * create_time : 1570181215
     * update_time : 1570181215
     */

    var id: Long = 0

    var language: String? = null
    var major: Long = 0
    var minimum: Long = 0

    @SerializedName("app_id")
    @Expose
    var appid: Long = 0

    @SerializedName("create_time")
    @Expose
    var createTime: Long = 0

    @SerializedName("user_proto")
    @Expose
    var userProto: String? = null

    @SerializedName("priv_proto")
    @Expose
    var privProto: String? = null
}
