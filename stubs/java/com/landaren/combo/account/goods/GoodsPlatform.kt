// Stand-in for the goods platform's client (the list of goods a game sells, with prices), an outside
// service not built here: it asks the goods platform (the stand-in server's /goods/list, under the
// environment's SDK API domain) for the goods of the given ids and types, signed with the game's
// auth key, and hands each entry on as the platform lists it.
package com.landaren.combo.account.goods

import com.google.gson.JsonElement
import com.landaren.combo.account.goods.entry.RemoteEntryGoods
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.interf.IAccountModule
import com.torvinor.module.platform.ProductListRequestConfig

object GoodsPlatform {

    fun fetchGoods(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: GoodsPlatformCallBack
    ) {
        val params = hashMapOf<String, Any?>(
            "auth_key" to authKey, "auth_version" to authKeyVersion, "currency" to currency,
            "goods_id_list" to goodsIdList, "goods_type_list" to goodsTypeList
        )
        ComboNetClient.default().requestUrl(ConfigCenter.currentConfig().apiSDKDomain + "goods/list")
            .withRequestConfig(ProductListRequestConfig(params))
            .enqueue(object : ComboResponseCallback<JsonElement>() {
                override fun onSuccess(data: JsonElement?) {
                    val goods = data?.asJsonObject?.getAsJsonArray("goods") ?: return callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, "no goods list", null)
                    callback.onSuccess(goods.mapTo(mutableListOf()) { RemoteEntryGoods(it.toString()) })
                }

                override fun onFailure(code: Int, t: Throwable) =
                    callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, t.message ?: "the goods platform is not available", null)
            })
    }
}
