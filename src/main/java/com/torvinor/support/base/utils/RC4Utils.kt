package com.torvinor.support.base.utils

import android.util.Base64
import com.landaren.combo.config.ConfigCenter
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * RC4 for the log upload, with the key the log server shares ("log_rc4_key" in the runtime
 * settings); the result is Base64.
 */
object RC4Utils {
    @JvmStatic
    fun encrypt(data: String): String {
        val key = ConfigCenter.runtimeConfig().extensionValue("log_rc4_key") ?: throw IllegalStateException("no log_rc4_key")
        val cipher = Cipher.getInstance("RC4").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "RC4")) }
        return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
