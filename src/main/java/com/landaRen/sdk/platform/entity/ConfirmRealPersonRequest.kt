package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** Asks the server whether the face check of this ticket has passed. */
class ConfirmRealPersonRequest(
    @SerializedName("ticket") val ticket: String,
    @SerializedName("action_type") val actionType: String
)
