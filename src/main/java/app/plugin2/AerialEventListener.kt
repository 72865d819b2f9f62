/*
 * Receives an event together with an extra string payload.
 */
package app.plugin2

import com.landaren.aerial.core.bean.AerialEvent

interface AerialEventListener {

    fun onReceiveEvent(aerialEvent: AerialEvent, extra: String)

}
