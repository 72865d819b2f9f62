/*
 * Adds String and ByteArray extensions for Base64 without line wrapping and for lower-case hex MD5
 * digests.
 */
package app.util2

import android.util.Base64
import java.security.MessageDigest

/**
 * Base64解码，默认NO_WRAP
 */
fun String.decodeBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)

/**
 * MD5加密，32位小写
 */
fun String.md5Hex(): String {
    // Empty input returns an empty string without hashing.
    if (this.isEmpty()) {
        return ""
    }
    // The 16-byte digest of the UTF-8 bytes becomes 32 lower-case hex characters, two per byte.
    return MessageDigest.getInstance("MD5")
        .digest(this.toByteArray())
        .joinToString("", transform = HexByteFormatter)
}

/**
 * Base64编码，默认Base64.NO_WRAP
 */
fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
