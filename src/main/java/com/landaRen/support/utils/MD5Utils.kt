package com.landaRen.support.utils

import java.security.MessageDigest

/** MD5 of a text's UTF-8 bytes, as 32 lowercase hex digits. */
object MD5Utils {
    @JvmStatic
    fun toMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
