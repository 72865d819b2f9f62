/*
 * Registers the pay module with the combo framework under dispatch path "pay" and forwards host
 * calls to PayPlatformHandler. Each method picks the GAME or CLOUD source itself: game init
 * success refreshes the game processor, entering a game starts the game AB test, and the cloud AB
 * test starts only when startRequestPayABTestForCloud is called. The nested Dispatcher answers
 * calls made by function name, but every name currently falls to its else branch and is reported
 * as not found with code -10. Several lifecycle hooks and both setters have empty bodies.
 */
package com.torvinor.module.pay.platform

import android.app.Application
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IPayPlatformModuleInternal
import com.landaren.sdk.payplatform.enum_.PayFromType
import org.json.JSONObject

@ComboModule(
    dispatchPath = "pay",
    moduleName = "pay-platform"
)
object PayPlatformModule : IPayPlatformModuleInternal {

    override fun init(application: Application) {
        PayPlatformHandler.init(application)
    }

    @ComboDispatcher(
        moduleName = "pay-platform",
        dispatchPath = "pay"
    )
    object Dispatcher : IComboDispatcher {

        override fun invoke(
            functionName: String,
            params: String?,
            callbackId: Int
        ) {
            // A null or non-JSON params value yields an empty object instead of throwing. No
            // branch reads the parsed object.
            val jsonObject: JSONObject = try {
                JSONObject((params ?: ""))
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {

                else -> {
                    // A negative callbackId means no callback is sent. Otherwise
                    // DefaultInvokeCallback reports -10 together with the unknown function name.
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(callbackId, "").callback(
                            -10, "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(
            functionName: String,
            params: String?
        ): String {
            val jsonObject: JSONObject = try {
                JSONObject((params ?: ""))
            } catch (e: Exception) {
                JSONObject()
            }

            // This is the synchronous counterpart of invoke, and ret is the string "-10". For
            // example, "foo" gives the message "no such method: foo found in
            // com.torvinor.module.pay.platform.PayPlatformModule$Dispatcher".
            return when (functionName) {
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
            }
        }
    }

    override fun onGameInitStart() {
    }

    override fun onGameInitSuccess() {
        ComboLog.d("onGameInit")
        // This is the first point where the game processor may be created.
        PayPlatformHandler.onGameInit()
    }

    override fun onGameEnter(userId: String, region: String) {
        ComboLog.d("onGameEnter")
        // userId and region are ignored. Only the GAME source's AB test starts here.
        PayPlatformHandler.startABTestRequest(PayFromType.GAME.value)
    }

    override fun onGameReconnection() {
    }

    override fun onGameExit() {
    }

    override fun getPayPlatformVersion(): String {
        return "2.28.0"
    }

    override fun startRequestPayABTestForCloud() {
        PayPlatformHandler.startABTestRequest(PayFromType.CLOUD.value)
    }

    override fun startPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        ComboLog.d("startPay")

        PayPlatformHandler.startPayFlow(
            amount = amount,
            gameProductId = gameProductId,
            currency = currency,
            productName = productName,
            productDesc = productDesc,
            expend = expend,
            notifyUrl = notifyUrl,
            priceTier = priceTier,
            goodsPlat = goodsPlat,
            bizMeta = bizMeta,
            callback = callback
        )
    }

    override fun startPayForCloud(data: String, callback: IInvokeCallback) {
        // The cloud data must be a JSON object string, because malformed text makes the handler
        // throw.
        PayPlatformHandler.startPayFlowForCloud(data, callback)
    }

    override fun didUsePayPlatform(): Boolean {
        ComboLog.d("didUsePayPlatform")
        // Reports for the GAME source, while didUsePayPlatFormForCloud asks the CLOUD processor.
        return PayPlatformHandler.didUsePayPlatform(PayFromType.GAME.value)
    }

    override fun didUsePayPlatFormForCloud(): Boolean {
        ComboLog.d("didUsePayPlatFormForCloud")
        return PayPlatformHandler.didUsePayPlatform(PayFromType.CLOUD.value)
    }

    override fun closePayPlatform() {
        // Closes the Lasion cashier with no source check, so the same call serves game and cloud
        // flows.
        return PayPlatformHandler.closePayPlatform()
    }

    override fun setEnvironment(environment: Int) {
    }

    override fun setLanguage(lang: String) {
    }
}
