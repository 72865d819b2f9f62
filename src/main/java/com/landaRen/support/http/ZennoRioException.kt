/*
 * Runtime exception carrying a numeric code and a message.
 */
package com.landaRen.support.http

class ZennoRioException(val code: Int, val describe: String) : RuntimeException(describe) {

    /**
     * Returns true only when code is 115.
     */
    fun isTokenInvalidWhenPay(): Boolean {
        return code == 115
    }
}
