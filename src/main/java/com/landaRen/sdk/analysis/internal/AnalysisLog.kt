/*
 * Sends messages to android.util.Log, with each level switched on or off by a public flag: verbose
 * and debug start off, and the other levels start on. Every enabled call builds a tag from its
 * caller's stack frame. The tag is the fixed prefix plus the class, method and line of that frame.
 * openAll switches every level on.
 */
package com.landaRen.sdk.analysis.internal

import android.util.Log

object AnalysisLog {

    var allowV = false

    var allowD = false

    var allowI = true

    var allowW = true

    var allowE = true

    var allowWtf = true

    private var tag: String? = "AnalysisSDK"

    private fun generateTag(): String {

        // Index 4 works only when generateTag is called straight from a public logging method, so
        // it lands on that method's caller; an extra wrapper layer would name the wrong frame.
        val caller: StackTraceElement = Thread.currentThread().stackTrace[4]

        val callerClazzName = caller.className.run {
            // Only the first package segment is dropped: "com.a.Foo" becomes "a.Foo". With no dot,
            // indexOf gives -1 and the whole name is kept.
            substring(indexOf(".") + 1)
        }

        val callName = caller.methodName

        val callLine = caller.lineNumber

        val generateTag =
            String.format(
                "%s.%s(L:%d)",
                callerClazzName,
                callName,
                callLine
            )

        // The tag is private and never reassigned, so the prefix branch is taken, giving e.g.
        // "AnalysisSDK a.Foo.bar(L:42)".
        return if (tag != null) {
            tag + " " + generateTag
        } else {
            generateTag
        }
    }

    fun d(content: String, tr: Throwable) {
        // The tag is built inside the check, so disabled levels skip the stack walk.
        if (allowD) Log.d(generateTag(), content, tr)
    }

    fun d(content: String) {
        if (allowD) Log.d(generateTag(), content)
    }

    fun e(content: String, tr: Throwable) {
        if (allowE) Log.e(generateTag(), content, tr)
    }

    fun e(content: String) {
        if (allowE) Log.e(generateTag(), content)
    }

    fun i(content: String, tr: Throwable) {
        if (allowI) Log.i(generateTag(), content, tr)
    }

    fun i(content: String) {
        if (allowI) Log.i(generateTag(), content)
    }

    fun v(content: String, tr: Throwable) {
        if (allowV) Log.v(generateTag(), content, tr)
    }

    fun v(content: String) {
        if (allowV) Log.v(generateTag(), content)
    }

    fun w(content: String, tr: Throwable) {
        if (allowW) Log.w(generateTag(), content, tr)
    }

    fun w(content: String) {
        if (allowW) Log.w(generateTag(), content)
    }

    fun w(tr: Throwable) {
        if (allowW) Log.w(generateTag(), tr)
    }

    fun wtf(content: String, tr: Throwable) {
        if (allowWtf) Log.wtf(generateTag(), content, tr)
    }

    fun wtf(content: String) {
        if (allowWtf) Log.wtf(generateTag(), content)
    }

    fun openAll() {
        allowV = true
        allowD = true
        allowI = true
        allowW = true
        allowE = true
        allowWtf = true
    }
}
