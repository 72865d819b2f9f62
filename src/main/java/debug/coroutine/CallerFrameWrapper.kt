package debug.coroutine

import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * A wrapper for creating call stack traces for Coroutine instances.
 *
 * @property callerFrame the optional caller frame (see [CoroutineStackFrame]).
 * @property stackTraceElement the stack trace element of this call stack frame.
 */
internal class CallerFrameWrapper(
    override val callerFrame: CoroutineStackFrame?,
    private val stackTraceElement: StackTraceElement
) : CoroutineStackFrame {
    /**
     * Always returns the element passed at construction, so this frame's label never changes.
     */
    override fun getStackTraceElement(): StackTraceElement = stackTraceElement
}
