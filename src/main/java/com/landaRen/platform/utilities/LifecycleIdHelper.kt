/*
 * Keeps separate login and payment lifecycle ids in process-wide state. Each id is empty until an
 * init call generates one or a setter stores one, and it stays until its reset call clears it.
 */
package com.landaren.platform.utilities

import java.util.UUID

object LifecycleIdHelper {

    enum class AREA {
        CN,
        OS
    }

    private var loginLifecycleId = ""
    private var paymentLifecycleId = ""
    private fun generateLifecycleId(area: AREA, deviceId: String): String {
        // The id is the prefix, then the current epoch milliseconds, then 8 characters of
        // deviceId, then the first 8 characters of a random UUID, which are the hex digits before
        // its first hyphen.
        val areaStr = if (area == AREA.CN) "acn" else "aos"
        var newId = UUID.randomUUID().toString()
        val deviceIdStr = trim8(deviceId)
        newId = trim8(newId)
        val timeStr = System.currentTimeMillis().toString()
        return areaStr + timeStr + deviceIdStr + newId
    }

    fun initLoginLifecycleId(area: AREA, deviceId: String) {
        loginLifecycleId = generateLifecycleId(area, deviceId)
    }

    fun initPaymentLifecycleId(area: AREA, deviceId: String) {
        paymentLifecycleId = generateLifecycleId(area, deviceId)
    }

    fun getLoginLifecycleId(): String {
        return loginLifecycleId
    }

    fun getPaymentLifecycleId(): String {
        return paymentLifecycleId
    }

    fun setLoginLifecycleId(lifecycleId: String) {
        loginLifecycleId = lifecycleId
    }

    fun setPaymentLifecycleId(lifecycleId: String) {
        paymentLifecycleId = lifecycleId
    }

    /**
     * Clears only the login id; the payment id is cleared by resetPaymentLifecycleId.
     */
    fun reset() {
        loginLifecycleId = ""
    }

    fun resetPaymentLifecycleId() {
        paymentLifecycleId = ""
    }

    internal fun trim8(str: String?): String {
        // Pads or cuts to exactly 8 characters: null gives eight zeros, "abcdefghij" gives
        // "abcdefgh", and "abc" gives "abc00000".
        if (str == null) return "00000000"

        val length = str.length
        if (length == 8) return str

        return if (length > 8) {
            str.substring(0, 8)
        } else {
            str + "0".repeat(8 - length)
        }
    }
}
