/*
 * Holds one notification as an id and its message text.
 */
package com.landaren.zennorio.interfaces

import androidx.annotation.Keep

@Keep
data class Notification(
    val id:Long,
    val msg:String
)
