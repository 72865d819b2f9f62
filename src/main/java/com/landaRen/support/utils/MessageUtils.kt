package com.landaRen.support.utils

/** One line that tells where a flow stopped and why, for logs and skip reasons. */
object MessageUtils {
    @JvmStatic
    @JvmOverloads
    fun makeMessage(module: String, description: String, exp: Throwable? = null): String {
        val reason = exp?.let { " (${it.javaClass.simpleName}: ${it.message})" } ?: ""
        return "$module: $description$reason"
    }
}
