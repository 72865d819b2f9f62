package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The captcha answer: which action ("login" or "register") the code is for. */
class LoginOrRegistCaptchaResp {
    @SerializedName("action") var action: String = ""
}
