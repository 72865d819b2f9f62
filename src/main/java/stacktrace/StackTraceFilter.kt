/*
 * Shortens stack traces by first dropping frames up to the last one from an ignored package
 * prefix, then capping how many remain. filter trims before truncating, so the depth cap counts
 * only the frames kept after trimming.
 */
package stacktrace

import kotlin.math.min

object StackTraceFilter {

    fun truncate(callStack: Array<StackTraceElement>, maxDepth: Int): Array<StackTraceElement> {
        var remain = callStack.size
        // A maxDepth of zero or less means no cap, and the whole array is copied.
        if (maxDepth > 0) {
            remain = min(maxDepth, remain)
        }
        return Array(remain) { index -> callStack[index] }
    }

    fun filter(
        stackTrace: Array<StackTraceElement>,
        ignorePackage: String?,
        maxDepth: Int
    ): Array<StackTraceElement> {
        return truncate(trim(stackTrace, ignorePackage), maxDepth)
    }

    // Drops every frame up to and including the last one whose class is in ignorePackage.
    fun trim(stackTrace: Array<StackTraceElement>, ignorePackage: String?): Array<StackTraceElement> {
        var start = 0

        val len = stackTrace.size
        // Scanning from the end finds the deepest matching frame. With frames app, lib, lib.x,
        // main and prefix lib, start becomes 3 and only main remains. A null prefix or no match
        // keeps every frame.
        for (i in len - 1 downTo 0) {
            val cls = stackTrace[i]
            val clsName = cls.className
            if (ignorePackage != null && clsName.startsWith(ignorePackage)) {
                start = i + 1
                break
            }
        }
        return Array(len - start) { index -> stackTrace[index + start] }
    }
}
