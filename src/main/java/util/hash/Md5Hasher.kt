/*
 * Computes MD5 digests as lowercase hex. Files are streamed in 1024-byte chunks and formatted
 * through a padded BigInteger. Strings are digested whole and formatted with bytesToHex.
 */
package util.hash

import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

/**
 * @ClassName:Md5Hasher
 */
object Md5Hasher {

    /**
     * Returns null when the path is not a regular file or when reading fails, and the stream is
     * closed before the error is logged.
     */
    fun fileMd5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        val buffer = ByteArray(1024)
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
            val input = file.inputStream()
            try {
                var len = input.read(buffer, 0, 1024)
                while (len != -1) {
                    digest.update(buffer, 0, len)
                    len = input.read(buffer, 0, 1024)
                }
            } finally {
                input.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so a digest
        // starting with 0x0A gives 31 digits and is padded back to 32.
        val bi = BigInteger(1, digest.digest())
        var hashText = bi.toString(16)
        if (hashText.length < 32) { //补足32位十六进制
            hashText =
                "0".repeat(32 - hashText.length) + hashText
        }
        return hashText
    }

    fun stringMd5(str: String): String {
        val digest = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = digest.digest(str.toByteArray())
        return bytesToHex(bytes)
    }


    fun bytesToHex(byteArray: ByteArray): String {
        val sb = StringBuilder()
        byteArray.forEach {
            // Masking with 0xFF turns a byte of -1 into 255, which gives "ff" instead of a signed
            // value.
            val hex = (it.toInt() and 0xFF).toString(16)
            if (hex.length == 1) {
                // if half of byte is 0 , pad with a "0"
                sb.append("0").append(hex)  //保证如"06" 这样的字节正确被转换
            } else {
                sb.append(hex)
            }
        }
        return sb.toString()
    }


}
