package com.landaRen.sdk.platform.entity

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An account as the SDK keeps it: the game token of a login, how the user logged in (type: 1
 * phone, 2 email/password, 3 guest, 4 TapTap) and what the saved-account list shows.
 */
class Account : Serializable {
    var id: Long = 0
    var uid: String = ""
    var token: String = ""
    var type: Int = 0
    var loginAccount: String? = null
    var name: String? = null
    var email: String? = null
    var mobile: String? = null
    var safeMobile: String? = null
    var nickName: String? = null
    var realName: String? = null
    var identityCard: String? = null
    var aid: String? = null
    var mid: String? = null
    var tokenStr: String? = null
    var icon: String = ""
    var emailVerify: String? = null
    var isRealName: Boolean = false
    var verifyMobile: String? = null
    var verifyType: Int = 0
    var needRealPerson: Boolean = false
    private var newAccount: Boolean = false
    var deviceGrantTicket: String? = null
    var reactivateTicket: String? = null
    var loginTime: Long = 0

    /** What the saved-account list shows: the login name, else the nickname, else the uid. */
    val showName: String
        get() = loginAccount?.takeIf { it.isNotEmpty() } ?: nickName?.takeIf { it.isNotEmpty() } ?: uid

    /** When the account last logged in, as the list shows it. */
    val loginNotice: String
        get() = if (loginTime <= 0) "" else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(loginTime))

    fun setNewAccount(newAccount: Boolean) {
        this.newAccount = newAccount
    }

    /** True for an account the last login registered; clear forgets it once it has been told. */
    fun isNewAccount(clear: Boolean): Boolean {
        val result = newAccount
        if (clear) newAccount = false
        return result
    }

    /** The uid as a JSON string value. */
    fun getJsonUid(): String = "{\"uid\":\"$uid\"}"

    fun getNotNullName(): String = name ?: ""
    fun getNotNullEmail(): String = email ?: ""
    fun getNotNullMobile(): String = mobile ?: ""
    fun getNotNullRealName(): String = realName ?: ""
    fun getNotNullIdentityCard(): String = identityCard ?: ""

    override fun toString(): String = "Account(uid=$uid, type=$type, loginAccount=$loginAccount)"
}
