/*
 * Event carrying a single flag; RemindManager.requestRedDot posts it with whether any red dot
 * should display.
 */
package app.event

import app.util4.Event

data class FeedbackRemindEvent(val remind: Boolean) : Event
