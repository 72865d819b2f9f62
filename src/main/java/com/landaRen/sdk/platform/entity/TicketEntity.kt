package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** An action ticket the server hands out for a guarded step. */
class TicketEntity {
    @SerializedName("ticket") var ticket: String = ""

    val isSuccess: Boolean
        get() = ticket.isNotEmpty()
}
