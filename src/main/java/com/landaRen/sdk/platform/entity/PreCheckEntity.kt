/*
 * Gson maps apiName and actionType to snake_case keys; email, mobile and username may be null.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class PreCheckEntity (
    @SerializedName("api_name")
    val apiName: String,
    @SerializedName("action_type")
    val actionType: String,

    val email: String?,
    val mobile: String?,

    val username: String?
)
