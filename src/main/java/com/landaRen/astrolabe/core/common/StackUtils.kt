/*
 * Formats stack frames as indented "at" lines, one newline-terminated line per frame.
 */
package com.landaren.astrolabe.core.common

/**
 * An empty array yields an empty string.
 */
internal fun getStack(elements: Array<StackTraceElement>): String {
    val builder = StringBuilder()
    elements.forEach {
        builder.append("    at ")
        builder.append(it.toString())
        builder.append("\n")
    }
    return builder.toString()
}
