package cn.jpush.android.api

import java.io.Serializable

/** Stand-in for the JPush SDK's notification message (the fields the app logs). */
open class NotificationMessage(
    @JvmField var msgId: String = "",
    @JvmField var notificationTitle: String = "",
    @JvmField var notificationContent: String = "",
    @JvmField var notificationExtras: String = ""
) : Serializable {
    override fun toString(): String =
        "NotificationMessage{msgId='$msgId', notificationTitle='$notificationTitle', notificationContent='$notificationContent', notificationExtras='$notificationExtras'}"
}
