// Stand-in for the pay-platform (cashier) SDK: there is no cashier and no payment service here. Its cashier A/B test offers the old cashier (so the pay platform is not used) and every payment it is asked for ends unpaid.
package com.landaren.sdk.payplatform

object Lasion {

    /** The code of a payment that was not made. */
    const val PAY_NOT_PAID = -1

    /** The cashier type the A/B test gives when the pay-platform cashier is not offered. */
    const val CASHIER_TYPE_OLD = "old"

    fun beginNewPayProcess() {
    }

    fun closeCashier() {
    }

    /** Answers the cashier type that payments from payFromType should use. */
    fun requestCashierType(payFromType: String, callback: (String) -> Unit) {
        callback(CASHIER_TYPE_OLD)
    }

    /** Answers (code, message); with no payment service the payment always ends unpaid. */
    fun startPay(payFromType: String, order: Map<String, Any?>, callback: (Int, String) -> Unit) {
        callback(PAY_NOT_PAID, "no payment service, not paid")
    }
}
