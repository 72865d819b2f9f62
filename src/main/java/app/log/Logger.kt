/*
 * Every level method funnels into printLog with the config held by LoggerConfigHolder. printLog
 * walks the current stack to the first frame outside Logger. That frame supplies a default tag,
 * the caller's simple class name, and a prefix with method, line and thread. If configured, a
 * filtered stack trace goes first. The contents are then formatted, and the same text goes to each
 * printer. Printers come from the config when it supplies them, otherwise from the holder's shared
 * list.
 */
package app.log

import android.util.Log
import stacktrace.StackTraceFilter

object Logger {

    private var loggerClassName: String = Logger::class.java.name
    private val ownMethodNames = ArrayList<String>()
    /**
     * The package part of Logger's class name with a trailing dot, for example "app.log." for
     * app.log.Logger. It is passed to StackTraceFilter.
     */
    private val packagePrefix = Logger::class.java.name.substring(0, Logger::class.java.name.lastIndexOf('.') + 1)

    fun debug(contents: Any) {
        log(Log.DEBUG, "", contents)
    }

    fun debug(tag: String = "", contents: Any) {
        log(Log.DEBUG, tag, contents)
    }

    fun info(contents: Any) {
        log(Log.INFO, "", contents)
    }

    fun info(tag: String = "", contents: Any) {
        log(Log.INFO, tag, contents)
    }

    fun warn(contents: Any) {
        log(Log.WARN, "", contents)
    }

    fun warn(tag: String = "", contents: Any) {
        log(Log.WARN, tag, contents)
    }

    fun error(contents: Any) {
        log(Log.ERROR, "", contents)
    }

    fun error(tag: String = "", contents: Any) {
        log(Log.ERROR, tag, contents)
    }

    /**
     * Debug level, the same as debug(contents): log(x) and d(x) are the names many callers use.
     */
    fun log(contents: Any) {
        log(Log.DEBUG, "", contents)
    }

    fun d(contents: Any) {
        log(Log.DEBUG, "", contents)
    }

    /**
     * Fills ownMethodNames with the name of each method Logger declares. getCallerInfo skips any
     * frame whose method has one of these names, even in another class.
     */
    init {
        var excludeMethodName: MutableList<String> = mutableListOf()
        for (method in Logger::class.java.declaredMethods) {
            excludeMethodName.add(method.name)
        }
        ownMethodNames.addAll(excludeMethodName)
    }

    private fun log(level: Int, tag: String, contents: Any) {
        printLog(LoggerConfigHolder.getConfig(), level, tag, contents)
    }

    /**
     * Returns [tag, prefix] for the first frame that is neither in Logger's class nor named like a
     * Logger method. It returns an empty array when no such frame exists or the lookup throws.
     */
    private fun getCallerInfo(tag: String): Array<String> {
        var newTag = tag
        try {
            val traces = Throwable().stackTrace
            for (trace in traces) {
                if (loggerClassName != trace.className) {
                    if (!ownMethodNames.contains(trace.methodName)) {
                        // For a class named a.b.MainActivity, index points past the last dot, so
                        // the tag becomes "MainActivity". An explicit non-blank tag is kept.
                        val index = trace.className.lastIndexOf('.') + 1
                        if (newTag.isBlank()) {
                            newTag = trace.className.substring(index)
                        }
                        val info =  "method:${trace.methodName}() line:${trace.lineNumber} thread:${Thread.currentThread()} --> "
                        return arrayOf(newTag, info)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arrayOf()
    }

    private fun formatContents(config: LogConfig, contents: Any, prefixInfo: String): String {
        // A JSON parser on the config takes precedence, and the collection and toString branches
        // are used only without one.
        if (config.injectJsonParser() != null) {
            return prefixInfo + config.injectJsonParser()!!.toJson(contents)
        }
        if (contents is Collection<*>) {
            // contents is a collection, formatted into a string like '[1,2]'
            val builder = StringBuilder()
            builder.append(prefixInfo + "[")
            contents.forEach {
                builder.append(it).append(",")
            }
            // Drops the trailing comma, so [1, 2] becomes "prefix[1,2]" and an empty collection
            // gives "prefix[]".
            if (contents.isNotEmpty()) {
                builder.deleteCharAt(builder.length - 1)
            }
            return builder.append("]").toString()
        }
        return prefixInfo + contents.toString()
    }

    fun printLog(config: LogConfig, level: Int = Log.DEBUG, tag: String = "", contents: Any) {
        // A disabled config returns before any stack walking.
        if (!config.enable()) return
        val builder = StringBuilder()
        var fixedTag = tag
        var callerInfo = ""
        val pair = getCallerInfo(tag)
        // If the caller lookup failed, the given tag is used with no prefix.
        if (pair.size >= 2) {
            fixedTag = pair[0]
            callerInfo = pair[1]
        }
        if (config.stackTraceDepth() > 0) {
            builder.append(LogConfig.getStackTraceFormatter().format(StackTraceFilter.filter(Throwable().stackTrace, packagePrefix, config.stackTraceDepth())))
            builder.append("\n")
        }
        val newContents: String = kotlin.run {
            var fixedContents = formatContents(config, contents, callerInfo)
            if (fixedContents.isNotBlank()) {
                // Turns escaped quotes \" back into plain quotes, which matters mostly for JSON
                // output.
                fixedContents = fixedContents.replace("\\\"", "\"")
            }
            fixedContents
        }
        builder.append(newContents)
        // Printers from the config replace the shared list entirely.
        val iter = config.printers()?.toList() ?: LoggerConfigHolder.getPrinters()
        iter.forEach {
            it.print(config, level, fixedTag, builder.toString())
        }
    }

}
