/*
 * Receives the result of the create-order request. On success it logs and reports the response,
 * then runs the executor's pay-limit check, whose callbacks lead to createOrderSuccess or
 * createOrderCancel. On error it reports the failure, closes the progress dialog if it is still
 * attached, and picks a failure path by exception type. Each path calls createOrderFailed, except
 * the non-cloud token-invalid case, which hands that call to TokenInvalidAction instead.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.PayPlatformTracker
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.support.http.APIException
import com.landaren.combo.support.ToastUtils
import com.landaren.sdk.payplatform.enum_.PayFromType

class CreateOrderRequestSubscriber(
    val executor: AbstractPayExecutor,
    val createOrderSuccess: (CreateOrderV2Entity?) -> Unit,
    val createOrderCancel: (String) -> Unit,
    val createOrderFailed: (Int, String?) -> Unit,
) : SimpleSubscriber<CreateOrderV2Entity>() {

    override fun call(entity: CreateOrderV2Entity?) {
        ComboLog.d("startCreateOrderRequest call $entity")
        MDKKibanaReport.payModuleKibanaReport(
            "pay_create_order",
            mapOf(
                "msg" to "create order success",
                "response" to entity.toString()
            ),
            isErrorLog = true
        )
        // The order reaches createOrderSuccess only after this pay-limit check, and a null entity
        // is passed through unchanged.
        executor.executePayLimit(
            entity,
            CreateOrderRequestSuccess(this, entity),
            CreateOrderRequestCancel(this)
        )
    }

    override fun onError(e: Throwable?) {
        ComboLog.d("startCreateOrderRequest onError $e")
        // Errors that are not APIException produce the string "null" as the tracked code.
        val errorCode = (e as? APIException)?.code.toString()
        PayPlatformTracker.reportEvent("create_channel_fail",errorCode)

        MDKKibanaReport.payModuleKibanaReport(
            "pay_create_order",
            mapOf(
                "msg" to "create order failed",
                "error_msg" to e.toString()
            ),
            isErrorLog = true
        )


        // The dialog is dismissed only while it still has a window.
        if (PayPlatformHandler.createOrderProgressDialog?.window != null) {
            PayPlatformHandler.createOrderProgressDialog?.dismiss()
        }
        // The branches are checked in order, so an exception that carries several flags is handled
        // by the first one that matches.
        if (e is APIException && (e.isAi || e.isPayRisk)) {
            CommonUIManager.showDefaultNativeAlert(e.describe, MDKTools.getString("tips_ok"))
            createOrderFailed(e.code, e.describe)
        } else if (e is APIException && e.isGoodsPlatformError) {
            createOrderFailed(e.code, e.describe)
        } else if (e is APIException && e.isTokenInvalidWhenPay) {
            // Cloud payments fail at once, without clearing the login or showing the token prompt.
            if (executor.payFromType == PayFromType.CLOUD.value) {
                createOrderFailed(e.code, e.describe)
            } else {
                if (MDKInternal.isOpenPassport()) {
                    MDKInternal.passportPlatform()?.clearLoggedAccount()
                }
                TokenInvalidAction(
                    ComboApplication.getCurrentActivity(),
                    e.describe,
                    CreateOrderRequestTokenInvalid(this, e)
                )
            }
        } else {
            // Any other error gets the base handling, then fails with code -999 and the raw
            // message, which may be null.
            super.onError(e)
            createOrderFailed(-999, e?.message)
        }
    }

    override fun showToast(message: String?) {
        ToastUtils.show(message)
    }
}
