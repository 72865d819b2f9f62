package com.landaRen.support.utils

import android.text.TextUtils
import java.util.Locale

/** String helpers the SDK screens share. */
object StringUtils {
    /** String.format that gives the pattern back instead of throwing on a bad pattern or arguments. */
    @JvmStatic
    fun safeFormat(format: String?, vararg args: Any?): String {
        if (format == null) return ""
        return try {
            String.format(Locale.getDefault(), format, *args)
        } catch (e: Exception) {
            format
        }
    }

    /** True when any of the strings is null or empty. */
    @JvmStatic
    fun isEmpty(vararg strings: String?): Boolean = strings.any { TextUtils.isEmpty(it) }

    /** Parses a colour written as hex ("#RRGGBB", "AARRGGBB", "0x..."); 0 when it can't be read. */
    @JvmStatic
    fun str2Hex(str: String?): Long {
        if (str.isNullOrEmpty()) return 0L
        var s = str.trim().removePrefix("#")
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2)
        if (s.length == 6) s = "FF$s"
        return s.toLongOrNull(16) ?: 0L
    }
}
