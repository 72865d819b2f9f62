/*
 * Wraps a no-argument action as a function object; each invoke runs it once.
 */
package pay.dialog

class ActionWrapperC(private val action: () -> Unit) : () -> Unit {
    override operator fun invoke() {
        action()
    }
}
