package zennorio.bridge

import app.util4.Event

// Empty implementation of Event.
class EmptyBridge : Event
