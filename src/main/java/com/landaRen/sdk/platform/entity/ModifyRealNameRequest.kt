package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The corrected real name and id number, both RSA-encrypted, for the ticket's account. */
class ModifyRealNameRequest(
    @SerializedName("action_ticket") val ticket: String,
    @SerializedName("realname") val realName: String,
    @SerializedName("identity") val identity: String,
    @SerializedName("is_crypto") val isCrypto: Boolean
)
