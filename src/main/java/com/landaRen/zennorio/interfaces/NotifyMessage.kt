package com.landaren.zennorio.interfaces

import androidx.annotation.Keep

/**
 * A message the server pushes to the player: what it is about (type) and when it shows (timing),
 * both given as the names of the enums below.
 */
@Keep
data class NotifyMessage(
    val type: String = "",
    val timing: String = ""
) {
    enum class NotifyType {
        NOTIFY_TYPE_KEY_VIBRATION
    }

    enum class NotifyTiming {
        LOGIN
    }
}
