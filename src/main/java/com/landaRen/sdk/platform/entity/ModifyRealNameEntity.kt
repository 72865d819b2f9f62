package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The real name the server holds for the account, and the operation it asks for next. */
class ModifyRealNameEntity : Serializable {
    @SerializedName("account") var account: Account = Account()
    @SerializedName("realname") var realName: String? = null
    @SerializedName("identity_code") var identityCode: String? = null
    @SerializedName("realname_operation") var operation: String? = null
}
