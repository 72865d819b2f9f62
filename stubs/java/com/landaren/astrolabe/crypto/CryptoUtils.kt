// Stand-in for the outside APM SDK's content cipher, under the member names its callers use:
// h encrypts text (AES-CBC under this stand-in's own key, random IV in front, Base64), f reverses it.
package com.landaren.astrolabe.crypto

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {
    private val key = SecretKeySpec("apm-stand-in-key".toByteArray(), "AES")

    /** Encrypts text; the result is Base64 text. */
    @JvmStatic
    fun h(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /** Decrypts what h gave; null when the text is not such. */
    @JvmStatic
    fun f(text: String): String? = try {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data.copyOfRange(0, 16))) }
        String(cipher.doFinal(data.copyOfRange(16, data.size)))
    } catch (e: Exception) {
        null
    }
}
