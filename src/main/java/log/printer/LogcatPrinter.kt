/*
 * Writes a log string to logcat, splitting any string longer than 512 characters into consecutive
 * chunks that share the same level and tag.
 */
package log.printer

import android.util.Log
import app.log.LogConfig

/**
 * 输出到logcat
 */
class LogcatPrinter : LogPrinter {

    override fun print(config: LogConfig, level: Int, tag: String, printString: String) {
        if (printString.length > 512) {
            val total = printString.length
            // For a 1100-character string, count is 2 and last is 76, which prints chunks 0–512,
            // 512–1024 and 1024–1100; a string of exactly 512 characters is printed whole.
            val count = total / 512
            val last = total % 512
            for (i in 0 until count) {
                val segmentLog = printString.substring(i * 512, (i + 1) * 512)
                Log.println(level, tag, segmentLog)
            }
            if (last != 0) {
                val segmentLog = printString.substring(count * 512, count * 512 + last)
                Log.println(level, tag, segmentLog)
            }
        } else {
            Log.println(level, tag, printString)
        }
    }

}
