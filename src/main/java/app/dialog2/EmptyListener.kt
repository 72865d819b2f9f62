/*
 * Memberless Event posted on the EventBus each time an ImmersiveContainer attaches to a window.
 */
package app.dialog2

import app.util4.Event

class EmptyListener : Event {
}
