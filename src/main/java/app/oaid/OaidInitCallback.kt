package app.oaid

import com.landaren.platform.oaidkit.OAIDInitEvent

/**
 * Receives the init event, then the oaid string and a message.
 */
interface OaidInitCallback {
    fun onOaidInit(event: OAIDInitEvent, oaid: String, msg: String)
}
