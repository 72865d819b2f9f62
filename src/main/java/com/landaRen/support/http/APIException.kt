package com.landaRen.support.http

/** A server answer that is not a success: its retcode and the message to show. */
class APIException(val code: Int, val describe: String?) : RuntimeException(describe) {
    /** The server's data part of the failed answer, when it sent one. */
    var data: Any? = null

    /** The server has no room for another guest account on this device. */
    val isGuestFull: Boolean get() = code == GUEST_FULL

    /** Guest login is switched off for this game. */
    val isGuestDisable: Boolean get() = code == GUEST_DISABLE

    companion object {
        const val GUEST_FULL = -214
        const val GUEST_DISABLE = -215
    }
}
