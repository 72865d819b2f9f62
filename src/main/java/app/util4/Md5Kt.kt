/*
 * Extension shortcuts to Md5Hasher; fileMd5 turns a null result into an empty string.
 */
package app.util4

import java.io.File
import java.security.NoSuchAlgorithmException

/**
 * The 'MD5' extension functions.
 */
fun File.fileMd5(): String {
    return Md5Hasher.computeFileMd5(this) ?: ""
}

val String.md5: String
    @Throws(NoSuchAlgorithmException::class)
    get() {
        return Md5Hasher.computeMd5(this)
    }
