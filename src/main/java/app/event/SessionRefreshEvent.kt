package app.event

import app.util4.Event

/** Posted when the play screen comes back to the front, so session state can be reloaded. */
class SessionRefreshEvent : Event
