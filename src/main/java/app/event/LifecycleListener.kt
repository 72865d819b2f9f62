/*
 * Contract with two no-argument callbacks, onResume and onDestroy, for implementers to receive
 * lifecycle notifications.
 */
package app.event

interface LifecycleListener {
    fun onResume()
    fun onDestroy()
}
