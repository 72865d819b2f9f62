/*
 * Logs payment trace events, tagging each one with the current game role id and the account type
 * and id.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker

object CommonTracker {

    fun tracePayment(event: PaymentEvent) {
        // If the account module is null, the account type and id are logged as empty strings.
        ComboTracker.log(
            event,
            SDKData.getInstance().gameData.roleId,
            MHYCombo.accountModule()?.accountType ?: "",
            MHYCombo.accountModule()?.accountId ?: ""
        )
    }

    /**
     * Every payment event uses module 1009 and event name payment; type and stage come from the
     * constants below.
     */
    open class PaymentEvent(type: Int, stage: Int) : ComboTraceEvent(
        moduleId = 1009,
        event = "payment",
        type = type,
        stage = stage
    ) {
        companion object {
            const val TYPE_AID_UID_MISMATCH = 1
            const val TYPE_LOGIN_STATE_INVALID = 2

            /**
             * 弹窗显示时；
             */
            const val STAGE_DIALOG_REVEAL = 1

            /**
             * 点击重新登录时；
             */
            const val STAGE_CLICK_RELOGIN = 2
        }
    }
}
