package com.landaren.zennorio.interfaces

import android.app.Activity
import androidx.annotation.Keep
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItem

@Keep
interface ComboCompact {
    /**
     * 获取商品列表
     * @return Unit
     */
    fun getProductList(payItem: List<GoodItem>, payType: Int, callback: CloudProductListCallback)

    /**
     * 实际SDK初始化之后初始化支付
     * @return Unit
     */
    fun initPayAfterRealInit()

    /**
     * 更新Activity
     * @param activity Activity
     * @return Unit
     */
    fun updateActivity(activity: Activity)

    /**
     * 获取支付方式
     * @param payPlat Int
     * @return String
     */
    fun payPlat(payPlat: Int): String


    /**
     * 使用指定支付平台支付
     */
    fun payWithPlat(
        activity: Activity,
        sdkPayment: Int,
        url: String,
        isSubscribe: Boolean,
        callback: SdkPayCallback
    )

    /**
     * 支付
     * @param sdkPayment Int
     * @param mOrderID String
     * @param productId String
     * @param productName String
     * @param price String
     * @param callback SdkPayCallback
     * @return Unit
     */

    fun pay(
        sdkPayment: Int,
        mOrderID: String,
        productId: String,
        productName: String,
        price: String,
        ext_info: String,
        callback: SdkPayCallback
    )


    /**
     * 重试订单
     * @return Unit
     */
    fun retryOrder()

}
