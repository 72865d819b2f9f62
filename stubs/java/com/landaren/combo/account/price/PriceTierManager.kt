// Stand-in for the price-tier server's product list (its v2 interface), an outside service not
// built here: the v2 interface is the one in use, and it hands on to the combo server's price
// tiers (ComboLoginManager.fetchProductList).
package com.landaren.combo.account.price

import com.landaren.combo.account.ComboLoginManager

object PriceTierManager {

    fun useV2Interface(): Boolean = true

    fun fetchProductList(
        currency: String?,
        data: String?,
        callback: ComboLoginManager.IFetchProductListCallback
    ) {
        ComboLoginManager.fetchProductList(currency, data, callback)
    }
}
