package app.page.lifecycle

/**
 * A value handed to a StatusProvider's setStatusListener; its type tells the provider what to do.
 */
interface ValueHolder
