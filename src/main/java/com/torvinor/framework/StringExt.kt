/*
 * Parses a nullable string to an Int, returning defaultValue when it is null, empty or not a valid
 * integer.
 */
package com.torvinor.framework

import android.text.TextUtils

fun String?.toIntSafely(defaultValue: Int = 0): Int {
    return if (TextUtils.isEmpty(this)) {
        defaultValue
    } else {
        try {
            this!!.toInt()
        } catch (e: Exception) {
            defaultValue
        }
    }
}
