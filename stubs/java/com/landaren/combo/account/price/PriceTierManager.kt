// Stand-in for the price-tier server's product list (its v2 interface), an outside service not
// built here: the v2 interface is the one in use, and every fetch answers failed.
package com.landaren.combo.account.price

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.interf.IAccountModule

object PriceTierManager {

    fun useV2Interface(): Boolean = true

    fun fetchProductList(
        currency: String?,
        data: String?,
        callback: ComboLoginManager.IFetchProductListCallback
    ) {
        callback.onFailed(
            IAccountModule.PAY_GET_PRODUCT_LIST_FAILED,
            Exception("the price-tier server is not available")
        )
    }
}
