/*
 * Holds caller-supplied string key/value pairs in a thread-safe map and refuses any addition that
 * would push the data past MAX_LENGTH characters. putCustomData measures the map by serializing it
 * to JSON, adds the new pair's length, and logs a warning instead of storing when the limit is
 * exceeded. setCustomData wraps it and swallows any exception, while getAttributes hands out a
 * read-only live view.
 */
package customdata

import aerial.log.LoggerProvider
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * 调用方自定义数据，总长度受[MAX_LENGTH]限制
 */
class CallerCustomData {

    private val attributes: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * 获取可见的自定义信息
     */
    fun getAttributes(): Map<String, String> {
        // 获取只读权限
        return Collections.unmodifiableMap(attributes)
    }

    fun setCustomData(key: String?, value: String?) {
        runCatching {
            putCustomData(key, value)
        }
    }

    fun putCustomData(key: String?, value: String?) {
        if (key.isNullOrEmpty()) {
            LoggerProvider.logger.w(TAG, "CustomData key must not be null or empty")
            return
        }

        val valueLength = if (value.isNullOrEmpty()) 0 else value.length
        // Example: a map serialized as {"a":"b"} is 9 characters; adding key "cd" with value "ef"
        // counts 4, giving 13 against the limit.
        val currentDataLength = JSONObject(attributes.toMap()).toString().length
        val messageLength = key.length + valueLength
        if (currentDataLength + messageLength > MAX_LENGTH) {
            LoggerProvider.logger.w(
                TAG,
                "CustomData exceeded the length limit, key: $key, current map length: $currentDataLength byte, current message length: $messageLength byte, limit: $MAX_LENGTH byte"
            )
            return
        }
        // A null value is stored as an empty string, because ConcurrentHashMap rejects null
        // values.
        attributes[key] = value ?: ""
        LoggerProvider.logger.i(TAG, "current CustomData length = ${JSONObject(attributes.toMap()).toString().length}")
    }

    companion object {
        const val TAG = "CallerCustomData"

        // Map上限
        const val MAX_LENGTH = 6 * 1024
    }
}
