package com.landaRen.sdk.platform.constants

import com.landaRen.sdk.platform.config.MDKConfig

/**
 * The account SDK's servers and web pages, on this machine like the app's other settings
 * (src/main/assets). env "0" is production; any other env is the test server. The system property "sdk.passport.base" (the test and start setting) points both at
 * another base URL, e.g. the local passport stand-in.
 */
object MdkDomain {
    private const val PROD = "http://localhost:18421/passport/"
    private const val TEST = "http://localhost:18421/passport-test/"
    private const val WEB_PROD = "http://localhost:18421/user/"
    private const val WEB_TEST = "http://localhost:18421/user-test/"

    /** Base URL of the passport API; every AccountService path is relative to it. */
    @JvmField var api: String = PROD
    @JvmField var web: String = WEB_PROD

    @JvmField var webForgetPwd = ""
    @JvmField var webUserCenter = ""
    @JvmField var webPersonalInfo = ""
    @JvmField var webBindEmail = ""
    @JvmField var webBindMobile = ""
    @JvmField var webBindRealName = ""
    @JvmField var webVerifyEmail = ""
    @JvmField var webVerifyOther = ""
    @JvmField var webVerifyProblem = ""
    @JvmField var webRealNameQuestion = ""
    @JvmField var webShirenRule = ""
    @JvmField var webShirenHelp = ""
    @JvmField var webShirenUserAgreement = ""
    @JvmField var webShirenFaceAgreement = ""
    @JvmField var webShirenMinorPrivacy = ""
    @JvmField var userAgreement = ""
    @JvmField var privacyAgreement = ""

    init {
        setEnv()
    }

    /** Recomputes every URL for MDKConfig's env. */
    @JvmStatic
    fun setEnv() {
        val override = System.getProperty("sdk.passport.base")
        val prod = MDKConfig.getInstance().env == "0"
        api = override ?: if (prod) PROD else TEST
        web = override ?: if (prod) WEB_PROD else WEB_TEST
        webForgetPwd = web + "forget_password"
        webUserCenter = web + "user_center?app_id=%s&token=%s&uid=%s&combo_id=%s&game_key=%s"
        webPersonalInfo = web + "personal_info"
        webBindEmail = web + "bind_email?uid=%s&token=%s"
        webBindMobile = web + "bind_mobile?uid=%s&token=%s"
        webBindRealName = web + "bind_realname?uid=%s&token=%s"
        webVerifyEmail = web + "verify_email?uid=%s&token=%s"
        webVerifyOther = web + "verify_other"
        webVerifyProblem = web + "verify_problem"
        webRealNameQuestion = web + "realname_question"
        webShirenRule = web + "face/rule"
        webShirenHelp = web + "face/help"
        webShirenUserAgreement = web + "face/user_agreement"
        webShirenFaceAgreement = web + "face/face_agreement"
        webShirenMinorPrivacy = web + "face/minor_privacy"
        userAgreement = web + "agreement"
        privacyAgreement = web + "privacy"
    }
}
