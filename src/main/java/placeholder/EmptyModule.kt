/*
 * Declares EmptyModule, an Event implementation with no members of its own.
 */
package placeholder

import app.util4.Event

class EmptyModule : Event
