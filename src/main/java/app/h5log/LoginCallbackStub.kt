/*
 * Marker event that saveLoginInfo posts on the event bus after saving login data.
 */
package app.h5log

import app.util4.Event

class LoginCallbackStub : Event
