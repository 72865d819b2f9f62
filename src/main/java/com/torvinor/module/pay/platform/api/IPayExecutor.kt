/*
 * Defines the payment entry point: the PayBean overload unpacks the bean and forwards it to the
 * ten-argument startPay, which implementers must provide.
 */
package com.torvinor.module.pay.platform.api

import android.app.Application
import com.landaren.combo.base.IInvokeCallback

interface IPayExecutor {
    /**
     * The default body does nothing, so overriding it is optional.
     */
    fun init(context: Application) {

    }

    /**
     * Fields are passed in declaration order, but PayBean.data is dropped because the long
     * overload cannot receive it.
     */
    fun startPay(data: PayBean, callback: IInvokeCallback) {
        startPay(
            data.amount,
            data.gameProductId,
            data.currency,
            data.productName,
            data.productDesc,
            data.expend,
            data.notifyUrl,
            data.priceTier,
            data.goodsPlat,
            data.bizMeta,
            callback
        )
    }

    fun startPay(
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
    )
}
