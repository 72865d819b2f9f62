package store

import com.landaren.zennorio.interfaces.NotifyMessage

/** The notify messages last received from the server, kept for the screens that show them later. */
object NotifyMessageStore {

    private var messages: List<NotifyMessage> = emptyList()

    fun setMessages(messages: List<NotifyMessage>) {
        this.messages = messages
    }

    fun getMessages(): List<NotifyMessage> = messages
}
