package com.landaren.zennorio.interfaces

import app.util4.Event

/**
 * Posted when dispatching the game again with the cloud pass failed and the play screen closed.
 */
class RetryDispatchFailedEvent : Event
