package app.event

import app.util4.Event

/** Asks the running game session to send a keep-alive now. */
class KeepAliveEvent : Event
