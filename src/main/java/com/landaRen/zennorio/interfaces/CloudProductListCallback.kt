/*
 * Receives the result of a product list request: the items on success, or a message on failure.
 */
package com.landaren.zennorio.interfaces

import androidx.annotation.Keep
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean

/**
 * 商品列表请求回调
 */

@Keep
interface CloudProductListCallback {

    fun onGetSuccess(list: List<PayItemBean>)

    fun onGetFailure(message: String)

}
