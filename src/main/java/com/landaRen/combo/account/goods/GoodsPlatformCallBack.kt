package com.landaren.combo.account.goods

import com.landaren.combo.account.goods.entry.RemoteEntryGoods

/** Result of a goods-platform fetch: the goods, or a code, message and any data. */
interface GoodsPlatformCallBack {
    fun onSuccess(goodsList: MutableList<RemoteEntryGoods>)

    fun onFailed(code: Int, message: String, data: Any?)
}
