/*
 * Internal pay platform contract. It reports whether the platform is in use, for normal or cloud
 * play, starts payments through IInvokeCallback, and handles reconnection and closing.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

internal interface IPayPlatformModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {

    fun didUsePayPlatform(): Boolean

    fun didUsePayPlatFormForCloud(): Boolean

    fun getPayPlatformVersion(): String

    fun onGameReconnection()

    fun startRequestPayABTestForCloud()

    fun startPayForCloud(data: String, callback: IInvokeCallback)

    fun closePayPlatform()

    /**
     * Every argument except the callback is nullable, so absent order data reaches the
     * implementation, and amount is an Int.
     */
    fun startPay(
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
    )
}
