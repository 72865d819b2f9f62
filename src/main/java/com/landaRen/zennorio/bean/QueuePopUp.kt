package com.landaren.zennorio.bean

import androidx.annotation.Keep

/**
 * Queue dialog pop-up settings sent with the queue info: the title key, and whether a badge with
 * its own text key is shown.
 */
@Keep
data class QueuePopUp(
    val title_i18n_key: String = "",
    val badge: Boolean = false,
    val badge_i18n_key: String = ""
)
