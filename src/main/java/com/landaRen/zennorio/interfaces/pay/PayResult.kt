/*
 * Carries a payment outcome as a status code plus a message, both settable by whoever builds the
 * result.
 */
package com.landaren.zennorio.interfaces.pay

import androidx.annotation.Keep

/**
 * @see PayService.pay
 */
@Keep
class PayResult {

    /**
     * @see PayResult.SUCCESS
     * @see PayResult.CANCEL
     * @see PayResult.FAILURE
     */
    var code: Int = SUCCESS
        get() = field
        set(value) {
            field = value
        }

    var msg: String = ""
        get() = field
        set(value) {
            field = value
        }

    companion object {
        /**
         * Also the default of code, so an unset result reads as success.
         */
        const val SUCCESS = 0
        const val CANCEL = 1
        const val FAILURE = 2
    }
}
