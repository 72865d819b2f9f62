/*
 * Two-method callback for paired start and stop notifications that carry no arguments.
 */
package callback

interface StartStopCallback {
    fun onStart()

    fun onStop()
}
