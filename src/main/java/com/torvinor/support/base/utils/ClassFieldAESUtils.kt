/*
 * encrypt and decrypt both run transform, which gets or creates the key and then, for each
 * @AESFiled String field, passes the value to seal or open and writes the result back into the
 * same object. Only declaredFields is read, so fields inherited from a superclass are left alone.
 * Encrypting twice seals the sealed text again, so the calls must alternate.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.util.Base64
import com.landaRen.support.utils.PreferenceTools
import com.torvinor.support.base.annotations.AESFiled
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts and decrypts, in place, the String fields of an object marked @AESFiled, with AES and
 * a key made once per install and kept in the SDK's preferences. A value is stored as Base64 of
 * the IV followed by the cipher text.
 */
object ClassFieldAESUtils {
    private const val KEY_PREF = "combo_field_aes_key"

    @JvmStatic
    fun <T : Any> encrypt(context: Context, entity: T): T = transform(context, entity, Cipher.ENCRYPT_MODE)

    @JvmStatic
    fun <T : Any> decrypt(context: Context, entity: T): T = transform(context, entity, Cipher.DECRYPT_MODE)

    private fun <T : Any> transform(context: Context, entity: T, mode: Int): T {
        val key = key(context)
        entity.javaClass.declaredFields.filter { it.isAnnotationPresent(AESFiled::class.java) && it.type == String::class.java }
            .forEach { field ->
                field.isAccessible = true
                // Null fields are skipped and stay null in both directions.
                val value = field.get(entity) as String? ?: return@forEach
                field.set(entity, if (mode == Cipher.ENCRYPT_MODE) seal(key, value) else open(key, value))
            }
        return entity
    }

    private fun seal(key: SecretKeySpec, value: String): String {
        // A fresh random IV for each value makes the same text seal differently each time, and it
        // is prepended so that open can recover it.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
        // For example, 5 bytes of text pad to one 16-byte block, and 16 + 16 = 32 bytes give 44
        // Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun open(key: SecretKeySpec, value: String): String {
        // The first 16 bytes are the IV and the rest is the cipher text. Input shorter than 16
        // bytes throws from copyOfRange.
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes.copyOfRange(0, 16))) }
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }

    /**
     * Synchronized so that two first calls cannot each save a different key. If the stored key is
     * lost, values sealed earlier can no longer be opened.
     */
    @Synchronized
    private fun key(context: Context): SecretKeySpec {
        var stored = PreferenceTools.getString(context, KEY_PREF)
        if (stored.isEmpty()) {
            stored = Base64.encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
            PreferenceTools.saveString(context, KEY_PREF, stored)
        }
        return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
    }
}
