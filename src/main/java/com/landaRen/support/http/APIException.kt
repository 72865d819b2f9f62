package com.landaRen.support.http

/** A server answer that is not a success: its retcode and the message to show. */
class APIException(val code: Int, val describe: String?) : RuntimeException(describe) {
    /** The server's data part of the failed answer, when it sent one. */
    var data: Any? = null

    /** The server has no room for another guest account on this device. */
    val isGuestFull: Boolean get() = code == GUEST_FULL

    /** Guest login is switched off for this game. */
    val isGuestDisable: Boolean get() = code == GUEST_DISABLE

    /** The account's token is no longer valid; the player must log in again. */
    val isTokenInvalid: Boolean get() = code == TOKEN_INVALID

    /** A pay was refused because the account's token is no longer valid. */
    val isTokenInvalidWhenPay: Boolean get() = code == TOKEN_INVALID

    /** The pay server's strong risk control refused the order. */
    val isPayRisk: Boolean get() = code == PAY_RISK

    /** The pay server's automatic (AI) risk control refused the order. */
    val isAi: Boolean get() = code == AI_RISK

    /** The third-party account being bound is already bound to another account. */
    val isBindRepeated: Boolean get() = code == BIND_REPEATED

    /** The TapTap account has no account here yet; the player binds a phone to make one. */
    val isTaptapNoReg: Boolean get() = code == TAPTAP_NO_REG

    companion object {
        const val TOKEN_INVALID = -210
        // The pay server's risk-control answers; the values are this app's own choice, as no
        // served pay API tells them.
        const val PAY_RISK = -3001
        const val AI_RISK = -3002
        const val GUEST_FULL = -214
        const val GUEST_DISABLE = -215
        // Like the pay answers above, this app's own choice: no served API tells the value.
        const val BIND_REPEATED = -3201
        const val TAPTAP_NO_REG = -3202
    }
}
