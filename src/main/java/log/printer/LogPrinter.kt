package log.printer

import app.log.LogConfig

/**
 * 日志打印器的定义接口
 */
interface LogPrinter {

    /**
     * 打印日志
     *
     * Print the log message.
     *
     * @param config The log config
     * @param level The log level, see[android.util.Log]
     * @param tag The log tag
     * @param printString the full log string
     */
    fun print(config: LogConfig, level: Int, tag: String, printString: String)

}
