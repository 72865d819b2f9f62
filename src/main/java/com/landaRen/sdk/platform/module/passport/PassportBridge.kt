package com.landaRen.sdk.platform.module.passport

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.support.http.APIException

/**
 * What the account SDK's flows need from the passport plug-in when it is open: its agreement
 * pages and the text for its error codes. With the passport off, the SDK's own pages are used.
 */
object PassportBridge {

    /** A login starts; the passport gets the SDK's real-name page for the login's checks. */
    @JvmStatic
    fun onLogin() {
        if (MDKInternal.isOpenPassport()) {
            registerRealNameView(MDKTools.getString("realname_close_notice"), true)
        }
    }

    /** Lets the passport open the SDK's real-name page, with the close notice given. */
    @JvmStatic
    fun registerRealNameView(closeNotice: String, isLogin: Boolean) {
        MDKInternal.passportPlatform()?.registerRealNameView(RegisterRealNameViewHandler(closeNotice, isLogin))
    }

    @JvmStatic
    fun getUserAgreementUrl(): String = MdkDomain.userAgreement

    @JvmStatic
    fun getPrivacyAgreementUrl(): String = MdkDomain.privacyAgreement

    /** Whether a passport error code means the account's token is no longer valid. */
    @JvmStatic
    fun isTokenInvalid(code: Int): Boolean = code == APIException.TOKEN_INVALID

    /** The text to show for a failed passport call: its message, else the failure with its code. */
    @JvmStatic
    fun toastMessage(code: Int, msg: String?): String =
        if (msg.isNullOrEmpty()) MDKTools.getString("login_failed") + "($code)" else msg
}
