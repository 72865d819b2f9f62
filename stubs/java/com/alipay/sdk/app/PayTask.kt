// Stand-in for the Alipay SDK's pay task (an outside payment SDK this app does not hold): no order
// is ever paid here; every pay ends as failed ("4000") with a memo saying why.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /** Runs the pay of one order string; answers resultStatus, memo and result. */
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> = mapOf(
        "resultStatus" to "4000",
        "memo" to "the payment service is not available",
        "result" to ""
    )
}
