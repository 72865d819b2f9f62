/*
 * Receives the string a page script returned through WebBridge.callWebMethod, never blank or
 * "null".
 */
package app.bridge2

interface WebCallback {
    fun onResult(result: String)
}
