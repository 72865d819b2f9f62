package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/**
 * The login configuration the config server returns for the game ("loadConfig"): which login
 * page the game uses and which login ways and checks are on.
 */
class InitConfig {
    /** "normal" (phone and account pages), "account" (account page first), "temple" or "user". */
    @SerializedName("login_type")
    var loginType: String = TYPE_NORMAL

    @SerializedName("guest")
    var guest: Boolean = false

    @SerializedName("taptap")
    var taptap: Boolean = false

    @SerializedName("enable_email_captcha")
    var enableEmailCaptcha: Boolean = false

    @SerializedName("disable_mmt")
    var disableMMt: Boolean = false

    @SerializedName("enable_auth_login")
    var isAuthLoginEnable: Boolean = false

    @SerializedName("local_phone_login")
    var isLocalPhoneLoginOpen: Boolean = false

    val isNormal: Boolean get() = loginType == TYPE_NORMAL
    val isAccount: Boolean get() = loginType == TYPE_ACCOUNT
    val isTemple: Boolean get() = loginType == TYPE_TEMPLE
    val isUser: Boolean get() = loginType == TYPE_USER

    fun hasGuest(): Boolean = guest

    fun hasTapTap(): Boolean = taptap

    override fun toString(): String = "InitConfig(loginType=$loginType, guest=$guest, taptap=$taptap)"

    companion object {
        const val TYPE_NORMAL = "normal"
        const val TYPE_ACCOUNT = "account"
        const val TYPE_TEMPLE = "temple"
        const val TYPE_USER = "user"
    }
}
