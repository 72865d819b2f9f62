package app.util4

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Request signing: HMAC-SHA256 of the prepared "k=v&k=v" text, keyed with the app key, as
 * lowercase hex (the same scheme as the SDK's Tools.sign).
 */
object SignUtils {
    @JvmStatic
    fun sign(content: String, key: String?): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec((key ?: "").toByteArray(), "HmacSHA256"))
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
