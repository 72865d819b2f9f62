/*
 * Generic contract that turns a stack trace of type T into a string.
 */
package trace.format

interface StackTraceFormatter<T> {
    fun format(stackTrace: T): String
}
