/*
 * Holds, per pay source, the cashier type that decides whether payments go through the pay
 * platform, and starts those payments. init stores the context and reads the cached type, and
 * startABTestRequest fetches a fresh type and caches it. didUsePayPlatform tests the current type.
 * startPay sends an order map to the platform and turns its result into the callback.
 */
package com.torvinor.module.pay.platform.impl.processor

import android.app.Application
import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.ABTestCashierType
import com.torvinor.module.pay.platform.Const
import com.torvinor.module.pay.platform.api.IPayProcessor
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.SPUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.sdk.payplatform.Lasion

/**
 * One pay source (game or cloud). The cashier A/B test decides whether its payments go through
 * the pay platform: the old cashier means they do not. The last answer is cached per source, so a
 * restart keeps it until the next test.
 */
abstract class AbstractPayPlatProcessor(val payFromType: String) : IPayProcessor {

    /**
     * OLD until a cached or fetched answer arrives, so a source with no answer stays off the pay
     * platform.
     */
    private var cashierType: ABTestCashierType = ABTestCashierType.OLD

    private var context: Context? = null

    /**
     * One key per source, so the game and cloud answers are stored apart.
     */
    private val cacheKey: String
        get() = Const.LOCAL_CACHE_ABTEST_KEY_PREFIX + payFromType

    override fun init(context: Application) {
        super.init(context)
        this.context = context
        refreshInitStatus()
    }

    /** Reads the cashier type cached by the last A/B test. */
    override fun refreshInitStatus() {
        // Falls back to the application's context; with neither, the current type is kept.
        val context = context ?: ComboApplication.getContext() ?: return
        cashierType = toCashierType(SPUtils.getInstance(context).getString(cacheKey))
    }

    override fun startABTestRequest() {
        Lasion.requestCashierType(payFromType) { type ->
            ComboLog.d("pay platform $payFromType cashier type: $type")
            cashierType = toCashierType(type)
            (context ?: ComboApplication.getContext())?.let { SPUtils.getInstance(it).put(cacheKey, cashierType.value) }
        }
    }

    override fun didUsePayPlatform(): Boolean = cashierType != ABTestCashierType.OLD

    override fun startPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        // Null arguments stay in the map as null values under these keys.
        val order = mapOf(
            "amount" to amount,
            "product_id" to gameProductId,
            "currency" to currency,
            "product_name" to productName,
            "product_desc" to productDesc,
            "expend" to expend,
            "notify_url" to notifyUrl,
            "price_tier" to priceTier,
            "goods_plat" to goodsPlat,
            "biz_meta" to bizMeta
        )
        // Only code 0 succeeds; any other code reaches the caller as -107 with the platform's code
        // and message.
        Lasion.startPay(payFromType, order) { code, msg ->
            if (code == 0) {
                callback.callbackSuccess("pay platform pay success", null)
            } else {
                callback.callback(-107, "mdk pay failed cause:code is $code,msg is $msg")
            }
        }
    }

    /**
     * Matches on value; null or an unknown string gives OLD.
     */
    private fun toCashierType(value: String?): ABTestCashierType =
        ABTestCashierType.values().firstOrNull { it.value == value } ?: ABTestCashierType.OLD
}
