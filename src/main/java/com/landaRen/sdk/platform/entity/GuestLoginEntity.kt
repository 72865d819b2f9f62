package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** A guest login response. */
class GuestLoginEntity {
    @SerializedName("account") var account: LoginEntity = LoginEntity()
    @SerializedName("guest_id") var guestId: String = ""
    @SerializedName("safe_mobile_required") var isSafeMobileRequired: Boolean = false
    @SerializedName("reactivate_required") var isReactiveRequired: Boolean = false
    @SerializedName("device_grant_required") var isDeviceGrantRequired: Boolean = false

    /** The guest as a saved account (type 3), named by its guest id. */
    fun obtainGuest(): Account = account.toAccount().also {
        it.type = 3
        it.loginAccount = guestId
    }
}
