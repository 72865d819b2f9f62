package app.event

import app.util4.Event

/** Asks the play screen to end the running game and close. */
class CloseGameEvent : Event
