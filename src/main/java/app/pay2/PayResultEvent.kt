/*
 * Wraps a PayResult2 so it can be posted and serialized as an Event.
 */
package app.pay2

import app.pay.PayResult2
import app.util4.Event
import java.io.Serializable

data class PayResultEvent(val result: PayResult2) : Event, Serializable
