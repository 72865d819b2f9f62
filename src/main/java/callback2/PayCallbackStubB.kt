/*
 * Empty Event implementation with no fields or members of its own.
 */
package callback2

import app.util4.Event

class PayCallbackStubB : Event {
}
