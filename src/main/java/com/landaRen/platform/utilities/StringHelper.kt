/*
 * Hides values of sensitive keys in free text, JSON and URL strings, and masks the middle of a
 * single string. The three key-based maskers follow one path: they escape the keys and join them
 * with '|', embed that in a format-specific pattern, and replace each match with the captured key
 * text plus an asterisk. Each returns the input unchanged when it is empty, when keys is null or
 * empty, or when an exception occurs.
 */
package com.landaren.platform.utilities

internal object StringHelper {

    /**
     * Default keys for maskCustomString, maskJsonString and maskUrlString. The patterns match them
     * regardless of case and also inside longer names, so accessToken is caught by token.
     */
    private val sensitiveKeys = setOf(
        "ticket",
        "token",
        "password",
        "email",
        "identity",
        "account",
        "captcha",
        "realname",
        "authkey",
    )

    /**
     * 自定义字符屏蔽
     * @param sourceStr 文本
     * @param keys 字符
     * @return 返回屏蔽字段后的文本
     */
    fun maskCustomString(sourceStr: String, keys: Set<String>? = sensitiveKeys): String {
        return if (sourceStr.isNotEmpty() && !keys.isNullOrEmpty()) {
            try {
                // 构建匹配所有key的正则：keyA|keyB|keyC
                val sb = StringBuilder()
                // Regex.escape quotes each key so regex characters in it match literally. The '|'
                // goes only between keys, so a single key gives a plain pattern.
                keys.forEachIndexed { index, key ->
                    sb.append(Regex.escape(key))
                    if (index < keys.size - 1) {
                        sb.append('|')
                    }
                }
                val keysPattern = sb.toString()

                // 正则描述：
                // ((?i)(keyA|keyB|keyC)) - 不区分大小写匹配多种key格式
                // \s*([=:]| ) - 匹配:或= 或空格
                // \s* - 匹配多余空格
                // ([^&\s]+) - 获取屏蔽值，& 或空格结束
                val pattern = Regex("((?i)($keysPattern))\\s*([=:]| )\\s*([^&\\s]+)")

                // Group 1 is the key as written in the source, so the separator and value become a
                // single asterisk: "Token = abc&x=1" gives "Token*&x=1", and "password: secret
                // next" gives "password* next".
                return sourceStr.replace(pattern) { matchResult ->
                    val keyName = matchResult.groupValues[1]
                    "$keyName*"
                }
            } catch (e: Exception) {
                sourceStr
            }
        } else {
            sourceStr
        }
    }

    /**
     * 脱敏 Json 类型数据
     *
     * @param sourceStr 待处理的字符串
     * @param keys 需要脱敏的关键字，默认为敏感词列表
     * @return 脱敏后的字符串
     */
    fun maskJsonString(sourceStr: String, keys: Set<String>? = sensitiveKeys): String {
        return if (sourceStr.isNotEmpty() && !keys.isNullOrEmpty()) {
            try {
                // 构建匹配所有key的正则：keyA|keyB|keyC
                val sb = StringBuilder()
                keys.forEachIndexed { index, key ->
                    sb.append(Regex.escape(key))
                    if (index < keys.size - 1) {
                        sb.append('|')
                    }
                }
                val keysPattern = sb.toString()

                // 正则描述：
                // ((\\\\+"|")([^"]*?(?i)(可能是任意key)[^"]*?)(\\\\+"|"))\s*:\s*(\\\\+"|")([^,\}\]]+)(\\\\+"|")
                // (\\\\+"|") - 匹配(\")或(")、(\\\")或(\\")
                // ([^"]*?(?i)(可能是任意key)[^"]*?)(\\\\+"|") - 匹配处于引号内key所在的全字符串
                // \s*:\s* - 匹配冒号两边的零或多个空格
                // (\\\\+"|") - 匹配(\")或(")、(\\\")或(\\")
                // ([^,\}\]]+) - 值
                // (\\\\+"|") - 匹配(\")或(")、(\\\")或(\\")
                val pattern =
                    Regex("((\\\\+\"|\")([^\"]*?(?i)($keysPattern)[^\"]*?)(\\\\+\"|\"))\\s*:\\s*(\\\\+\"|\")([^,\\}\\]]+)(\\\\+\"|\")")

                // Group 1 spans the whole quoted name with its quotes, escaped or not, and only
                // quoted values match. {"userToken":"abc","n":1} becomes
                // {"userToken":\"*\","n":1}, because the replacement writes backslash-escaped
                // quotes around the asterisk.
                return sourceStr.replace(pattern) { matchResult ->
                    val keyName = matchResult.groupValues[1]
                    "$keyName:\\\"*\\\""
                }
            }catch (e:Exception){
                sourceStr
            }
        } else {
            sourceStr
        }
    }

    /**
     * 中间替换字符指定位数
     *
     * @param sourceStr 原始字符
     * @param [maskLength] 指定中间指定的掩码长度
     * @return 返回屏蔽掉指定数量后的字符串
     */
    fun maskMiddle(sourceStr: String, maskLength: Int = 4): String {
        if (sourceStr.isEmpty()) return sourceStr
        try {
            // When the string is no longer than maskLength, every character is masked: "abc" with
            // the default 4 gives "***".
            if (sourceStr.length <= maskLength) {
                return "*".repeat(sourceStr.length)
            }

            // The masked run is centred, with any odd leftover character placed after it:
            // "1234567890" gives start 3, end 7 and "123****890".
            val start = (sourceStr.length - maskLength) / 2
            val end = start + maskLength

            return sourceStr.replaceRange(start, end, "*".repeat(maskLength))
        } catch (e: Exception) {
            return sourceStr
        }
    }

    /**
     * URL 脱敏
     *
     * @param sourceStr 原始url字符串
     * @return 脱敏后的url字符串
     */
    fun maskUrlString(sourceStr: String, keys: Set<String>? = sensitiveKeys): String {
        return if (sourceStr.isNotEmpty() && !keys.isNullOrEmpty()) {
            try {
                // 构造可匹配任意允许字符的key的正则
                // 1.keyA|keyB|keyC
                val sb1 = StringBuilder()
                keys.forEachIndexed { index, key ->
                    sb1.append(Regex.escape(key))
                    if (index < keys.size - 1) {
                        sb1.append('|')
                    }
                }

                // 匹配格式:
                // ([^=]*(?i)(keyA|keyB|keyC))
                // [^=]* - 匹配 = 之外的任意字符
                // (?i)(keyA|keyB|keyC) - 不区分大小写匹配多种key格式
                // \s*=\s* - 匹配等号两边空格
                // ([^&\s]+) - 获取屏蔽值，& 或 空格结束
                val pattern = Regex("([^=]*(?i)($sb1))\\s*=\\s*([^&\\s]+)")
                return sourceStr.replace(pattern) { matchResult ->
                    val keyName = matchResult.groupValues[1]
                    "$keyName=*"
                }
            }catch (e:Exception){
                sourceStr
            }
        } else {
            sourceStr
        }
    }
}
