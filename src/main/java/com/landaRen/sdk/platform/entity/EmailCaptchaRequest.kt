package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** Body of the captcha requests made with an action ticket (email or phone of the account). */
open class EmailCaptchaRequest(
    @SerializedName("action_ticket") val actionTicket: String,
    @SerializedName("action_type") val actionType: String
)
