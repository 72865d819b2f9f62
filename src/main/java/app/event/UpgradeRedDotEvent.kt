package app.event

import app.util4.Event

/**
 * Posted when the release check finds a newer package.
 */
class UpgradeRedDotEvent : Event
