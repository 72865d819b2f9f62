/*
 * Gson fills these fields from the account part of a login response. toAccount copies them onto a
 * fresh Account, which is the step PhoneLoginEntity.toAccount and GuestLoginEntity.obtainGuest use
 * to turn a response into a stored account.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The account part of a login response. */
class LoginEntity : Serializable {
    @SerializedName("uid") var uid: String = ""
    @SerializedName("token") var token: String = ""
    @SerializedName("name") var name: String? = null
    @SerializedName("nick_name") var nickName: String? = null
    @SerializedName("email") var email: String? = null
    @SerializedName("mobile") var mobile: String? = null
    @SerializedName("safe_mobile") var safeMobile: String? = null
    @SerializedName("realname") var realName: String? = null
    @SerializedName("identity_card") var identityCard: String? = null
    @SerializedName("is_email_verify") var isEmailVerify: Boolean = false
    @SerializedName("is_realname") var isRealName: Boolean = false
    @SerializedName("verify_mobile") var verifyMobile: String? = null
    @SerializedName("verify_type") var verifyType: Int = 0
    @SerializedName("device_grant_ticket") var deviceGrantTicket: String? = null
    @SerializedName("reactivate_ticket") var reactivateTicket: String? = null

    /**
     * Fields are copied as they stand, with no checks. loginAccount, icon and loginTime are not
     * set, and type stays 0; callers such as toTapTapAccount and obtainGuest set it afterwards.
     */
    fun toAccount(): Account = Account().also {
        it.uid = uid
        it.token = token
        it.name = name
        it.nickName = nickName
        it.email = email
        it.mobile = mobile
        it.safeMobile = safeMobile
        it.realName = realName
        it.identityCard = identityCard
        // Account keeps this as a string: true becomes "1", and false or an absent field becomes
        // "0".
        it.emailVerify = if (isEmailVerify) "1" else "0"
        it.isRealName = isRealName
        it.verifyMobile = verifyMobile
        it.verifyType = verifyType
        it.deviceGrantTicket = deviceGrantTicket
        it.reactivateTicket = reactivateTicket
    }

    /** The account of a TapTap login. */
    fun toTapTapAccount(): Account = toAccount().also { it.type = 4 }
}
