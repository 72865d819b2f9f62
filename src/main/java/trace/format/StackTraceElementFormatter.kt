/*
 * Renders a stack trace array as tree-like text, with one frame per line and a branch glyph in
 * front of each frame.
 */
package trace.format

internal class StackTraceElementFormatter : StackTraceFormatter<Array<StackTraceElement>> {


    override fun format(stackTrace: Array<StackTraceElement>): String {
        val sb = StringBuilder(128)

        // An empty array gives an empty string, and a single frame gives one tab-indented line
        // with no header.
        return if (stackTrace.isEmpty()) {
            ""
        } else if (stackTrace.size == 1) {
            "\t".plus("\u2500 ").plus(stackTrace[0])
        } else {
            for (i in stackTrace.indices) {
                if (i == 0) {
                    sb.append("stackTrace:  ")
                    sb.append("\n")
                }

                // Each frame except the last gets a tee glyph and a newline, and the last gets a
                // corner glyph with no trailing newline; for example, three frames give a header
                // line followed by tee, tee and corner.
                if (i != stackTrace.size - 1) {
                    sb.append("\t").append("\u251C ")
                        .append(stackTrace[i].toString())
                        .append("\n")
                } else {
                    sb.append("\t").append("\u2514 ")
                        .append(stackTrace[i].toString())
                }
            }
            sb.toString()
        }
    }

}
