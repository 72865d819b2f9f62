package com.torvinor.support.base.utils

import android.util.Base64
import com.landaRen.support.utils.PreferenceTools
import com.torvinor.openapi.ComboApplication
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES for data the SDK keeps on the device, with a key made once per install and kept in the SDK's
 * preferences. A value is stored as Base64 of the IV followed by the cipher text.
 */
object AESUtils {
    private const val KEY_PREF = "combo_data_aes_key"

    @JvmStatic
    fun encrypt(data: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key(), IvParameterSpec(iv)) }
        return Base64.encodeToString(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(data: String): String {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.DECRYPT_MODE, key(), IvParameterSpec(bytes.copyOfRange(0, 16))) }
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }

    @Synchronized
    private fun key(): SecretKeySpec {
        val context = ComboApplication.getContext()
        var stored = PreferenceTools.getString(context, KEY_PREF)
        if (stored.isEmpty()) {
            stored = Base64.encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
            PreferenceTools.saveString(context, KEY_PREF, stored)
        }
        return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
    }
}
