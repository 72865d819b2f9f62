/*
 * Null-or-blank checks for report values: null, empty or strings of only 0 and - count as empty,
 * and empty values become "Unknown".
 */
package report2

import java.util.regex.Pattern

/**
 * 值处理工具类
 */
internal object ValueUtils {
    /**
     * 检查值是否为空或仅由0和-组成
     */
    fun isEmptyOrZero(value: String?): Boolean {
        return value.isNullOrEmpty() || Pattern.matches("^[0\\-]+$", value)
    }
    
    /**
     * 若为空, 则返回 "Unknown"
     */
    fun orUnknown(value: String?): String {
        return if (value.isNullOrEmpty()) "Unknown" else value
    }
}
