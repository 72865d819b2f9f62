package app.event

import app.util4.Event

/**
 * Posted when a screen finishes, with that screen's name.
 */
data class FinishEvent(val activityName: String) : Event
