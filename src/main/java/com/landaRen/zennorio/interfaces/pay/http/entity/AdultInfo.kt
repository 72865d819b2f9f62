package com.landaren.zennorio.interfaces.pay.http.entity

import androidx.annotation.Keep

/** Answer of adultOrNot; null when the server does not know. msg is the notice shown to a minor. */
@Keep
data class AdultInfo(
    val adult: Boolean? = null,
    val msg: String? = null
)
