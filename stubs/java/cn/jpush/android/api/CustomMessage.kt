/*
 * Four string fields with empty defaults; being Serializable lets JPushMessageReceiver here read
 * it with getSerializableExtra.
 */
package cn.jpush.android.api

import java.io.Serializable

/** Stand-in for the JPush SDK's custom (in-app) message. */
open class CustomMessage(
    @JvmField var messageId: String = "",
    @JvmField var title: String = "",
    @JvmField var message: String = "",
    @JvmField var extra: String = ""
) : Serializable {
    override fun toString(): String = "CustomMessage{messageId='$messageId', title='$title', message='$message', extra='$extra'}"
}
