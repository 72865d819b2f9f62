package app.util4

/**
 * Marks a message that EventBus.post carries to its observers.
 */
interface Event
