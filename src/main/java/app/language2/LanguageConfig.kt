/*
 * Holds tag and file name constants, builds per-prefix file names for the language config,
 * language and version JSON files, and derives a cache key from an MD5 digest of the app and biz
 * ids.
 */
package app.language2

import java.math.BigInteger
import java.security.MessageDigest

class LanguageConfig {
    companion object {
        const val LANGUAGE_ID_TAG = "LanguageId"

        const val LANGUAGE_DIR_NAME = "language"
        const val KOTLIN_FILE_NAME = "LanguageId.kt"
        const val XML_FILE_NAME = "language_id.xml"

        fun configFileName(prefix: String) = "${prefix}_language_config.json"
        fun languageFileName(prefix: String, lang: String) =
            "${prefix}_language_$lang.json"
        fun versionFileName(prefix: String) = "${prefix}_language_version.json"

        // md5十六进制串的第8到24位
        fun String.md5Short(): String {
            val digest = MessageDigest.getInstance("md5")
            val bytes = digest.digest(this.toByteArray())
            // Signum 1 makes the digest a positive number, and padStart restores leading zeros
            // that toString(16) drops, so the hex string is always 32 characters and substring(8,
            // 24) yields 16.
            val hex = BigInteger(1, bytes).toString(16).padStart(32, '0')
            return hex.substring(8, 24)
        }

        /**
         * For example, appId "a" and bizId "b" hash the string "ab", and the result is "m"
         * followed by 16 hex characters, 17 in total.
         */
        fun buildCacheKey(appId: String, bizId: String) = "m${(appId + bizId).md5Short()}"
    }
}
