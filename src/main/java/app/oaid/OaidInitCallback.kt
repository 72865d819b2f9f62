package app.oaid

import com.landaren.platform.oaidkit.OAIDInitEvent

/**
 * Receives the init event, then the oaid string and one more string.
 */
interface OaidInitCallback {
    fun onOaidInit(event: OAIDInitEvent, oaid: String, str: String)
}
