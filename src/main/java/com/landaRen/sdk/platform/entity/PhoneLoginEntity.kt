package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A login response: the account and what must happen before the login counts (real name, face
 * check, safety phone, reactivation, new-device grant).
 */
class PhoneLoginEntity : Serializable {
    @SerializedName("account") var account: LoginEntity = LoginEntity()
    @SerializedName("realname_operation") var realNameOperation: String? = null
    @SerializedName("realperson_required") var realPersonRequired: Boolean = false
    @SerializedName("safe_mobile_required") var isSafeMobileRequired: Boolean = false
    @SerializedName("reactivate_required") var isReactiveRequired: Boolean = false
    @SerializedName("device_grant_required") var isDeviceGrantRequired: Boolean = false
    @SerializedName("realname") var realName: String? = null
    @SerializedName("identity_code") var identityCode: String? = null

    /** The server asks for a real name ("bind_realname"). */
    fun needBindRealName(): Boolean = realNameOperation == "bind_realname"

    /** The server asks for the real name to be corrected ("modify_realname"). */
    fun needModifyRealName(): Boolean = realNameOperation == "modify_realname"

    /** The server asks for a face check. */
    fun needRealPerson(): Boolean = realPersonRequired

    fun toAccount(): Account = account.toAccount()

    /** Takes the result of a real-name correction. */
    fun updateRealPeopleInfo(operation: String?, realName: String?, identityCode: String?) {
        realNameOperation = operation
        this.realName = realName
        this.identityCode = identityCode
    }
}
