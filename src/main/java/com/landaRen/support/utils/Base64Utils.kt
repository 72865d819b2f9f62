/*
 * Base64 in both directions with NO_WRAP, so encoded text never contains line breaks.
 */
package com.landaRen.support.utils

import android.util.Base64

object Base64Utils {
    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /**
     * Text that is not valid base64 makes this throw IllegalArgumentException.
     */
    @JvmStatic
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)
}
