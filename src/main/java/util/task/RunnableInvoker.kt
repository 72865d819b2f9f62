/*
 * Adapts a Kotlin lambda to Runnable, invoking it on each run call.
 */
package util.task

/**
 * @ClassName:RunnableInvoker
 */
class RunnableInvoker(
    private val action: () -> Unit
) : Runnable {
    override fun run() {
        action.invoke()
    }
}
