/*
 * Runs once the server order exists. It applies a ready font path to the payment library, reports
 * the created order for attribution, then passes the order to the executor's realPay. The three
 * callbacks it creates keep a reference to this action, so they can read its callback, amount and
 * product id when the payment ends.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.sdk.payplatform.Lasion

/**
 * The product and price values are stored at construction because the order entity only arrives
 * later, as the argument to invoke.
 */
class CreateOrderFlowAction(
    private val executor: AbstractPayExecutor,
    val gameProductId: String?,
    val productName: String?,
    private val priceTier: String?,
    val amount: Int?,
    val callback: IInvokeCallback
) : (CreateOrderV2Entity?) -> Unit {

    override fun invoke(entity: CreateOrderV2Entity?) {
        val fontEntirePathOnlyReady = ComboFontManager.getFontEntirePathOnlyReady(ComboApplication.getContext())
        // A null path means no font is ready, so the setter is skipped.
        if (fontEntirePathOnlyReady != null) {
            Lasion.setFontPath(fontEntirePathOnlyReady)
        }

        ComboInternal.attributionInternal()?.reportOrder(
            mapOf(
                "aid" to (SDKData.instance.userData?.openId ?: ""),
                "uid" to SDKData.instance.gameData.roleId,
                "currencyAmount" to entity?.amount.toString(),
                "currencyType" to "CNY",
                "productID" to (gameProductId ?: ""),
                "transactionId" to (entity?.orderNo ?: "")
            )
        )
        executor.realPay(
            productName,
            priceTier,
            entity,
            CreateOrderFlowSuccess(this, entity),
            CreateOrderFlowFailed(this),
            CreateOrderFlowCancel(this),
        )

    }

}
