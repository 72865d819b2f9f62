/*
 * Wraps a list of Notification entries in a single object.
 */
package com.landaren.zennorio.interfaces

import androidx.annotation.Keep

@Keep
data class NotificationList(
    val list:List<Notification>
)
