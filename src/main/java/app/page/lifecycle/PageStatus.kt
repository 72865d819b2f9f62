package app.page.lifecycle

/**
 * Base of the page states a StatusProvider can be asked for by class.
 */
open class PageStatus
