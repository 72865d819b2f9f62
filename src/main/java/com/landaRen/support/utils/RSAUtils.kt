package com.landaRen.support.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/** Encrypts what the SDK sends in secret (passwords, names) with the server's RSA public key. */
object RSAUtils {
    /** RSA/PKCS#1 with the base64 X.509 public key; the result is base64. */
    @JvmStatic
    fun encryptByPublicKey(data: String, publicKey: String): String {
        val keyBytes = Base64.decode(publicKey.replace("\\s".toRegex(), ""), Base64.DEFAULT)
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun encryptByPublic(data: String, publicKey: String): String = encryptByPublicKey(data, publicKey)
}
