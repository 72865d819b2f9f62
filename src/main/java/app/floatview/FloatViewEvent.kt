/*
 * Receives the floating button's press, release, click and drag-dismiss notifications.
 */
package app.floatview

interface FloatViewEvent {
    fun onRelease()

    fun onDismiss()

    fun onClick()

    fun onPress()
}
