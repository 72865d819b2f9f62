package app.event

import app.util4.Event
import com.landaren.zennorio.interfaces.NotificationMsg

/** Posted when the player acknowledged a reward notification in the game. */
data class NotificationMsgEvent(val msg: NotificationMsg) : Event
