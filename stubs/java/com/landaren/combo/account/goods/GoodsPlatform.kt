// Stand-in for the goods platform server (the list of goods a game sells, with prices), an outside
// service not built here: every fetch answers failed with no goods.
package com.landaren.combo.account.goods

import com.landaren.combo.interf.IAccountModule

object GoodsPlatform {

    fun fetchGoods(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: GoodsPlatformCallBack
    ) {
        callback.onFailed(
            IAccountModule.PAY_GET_PRODUCT_LIST_FAILED,
            "the goods platform is not available",
            null
        )
    }
}
