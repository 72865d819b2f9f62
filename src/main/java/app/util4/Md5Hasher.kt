/*
 * Computes MD5 digests as 32-character lowercase hex, either of a file's bytes read in 1024-byte
 * chunks or of a string's UTF-8 bytes. The file path returns null on failure and pads BigInteger's
 * hex output, while the string path formats each byte itself through toHex.
 */
package app.util4

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5 哈希工具
 */
object Md5Hasher {
    /**
     * 计算文件的 MD5 值
     * @param file 需要计算 MD5 的目标文件
     * @return 返回十六进制的 md5
     */
    fun computeFileMd5(file: File): String? {
        // Directories and nonexistent paths return null before any stream is opened.
        if (!file.isFile) {
            return null
        }
        val digest: MessageDigest
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { fis ->
                len = fis.read(buffer, 0, 1024)
                while (len != -1) {
                    digest.update(buffer, 0, len)
                    len = fis.read(buffer, 0, 1024)
                }
            }
        } catch (e: Exception) {
            // Any failure here, such as an unreadable file, is printed and turned into null rather
            // than thrown.
            e.printStackTrace()
            return null
        }
        // Sign 1 keeps the digest positive, but toString(16) drops leading zeros: a digest
        // starting with byte 0x0f gives 31 characters, so one "0" is prepended below.
        val bigInt = BigInteger(1, digest.digest())
        var output = bigInt.toString(16)
        if (output.length < 32) {
            //前面少几个0，补齐
            val sb = StringBuilder()
            for (i in 0 until 32 - output.length) {
                sb.append("0")
            }
            output = sb.append(output).toString()
        }
        return output
    }

    /**
     * 计算 MD5 并且返回十六进制字符串
     * @param str 需要计算 MD5 的目标字符
     * @return 返回十六进制的 md5
     */
    @Throws(NoSuchAlgorithmException::class)
    fun computeMd5(str: String): String {
        val md = MessageDigest.getInstance("MD5")
        val byteArray = md.digest(str.toByteArray())
        return toHex(byteArray)
    }

    fun toHex(byteArray: ByteArray): String {
        val result = StringBuilder()
        for (b in byteArray) {
            val c = b
            // The mask stops sign extension: byte -1 would otherwise give "ffffffff" instead of
            // "ff"; a value below 16 such as 0x0a gives "a" and is padded to "0a".
            val hex = Integer.toHexString(c.toInt().and(0xff))
            if (hex.length == 1) {
                result.append("0").append(hex)
            } else {
                result.append(hex)
            }
        }
        return result.toString()
    }
}
