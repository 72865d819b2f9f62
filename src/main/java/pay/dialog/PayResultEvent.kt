/*
 * Event carrying a PayResult2, marked Event and Serializable.
 */
package pay.dialog

import tools.Event
import java.io.Serializable
import model.PayResult2

data class PayResultEvent(val result: PayResult2) : Event, Serializable
