// Stand-in for the combo SDK's login manager, the client of the combo server (orders, price
// tiers, product lists), which is an outside service not built here. It keeps the role data the
// game reports (server, role, level, extra values) and the channel and logout callback the
// account module hands it. The combo login verify ("comboLogin") and the order ("comboCreateOrder")
// are the signed requests PlatformHandler builds; the price tiers ("listPriceTier") are asked as
// PlatformHandler asks them; the order it creates goes to the channel's pay (the account SDK's cashier).
package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.torvinor.module.platform.CreateOrderRequestConfig
import com.torvinor.module.platform.PlatformHandler
import com.torvinor.module.platform.PlatformHandlerLoginVerify1
import com.torvinor.module.platform.ProductListRequestConfig
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import org.json.JSONArray
import org.json.JSONObject

object ComboLoginManager {

    /** Told when the combo server ends the login session. */
    interface IComboLogoutCallback {
        fun onLogout()
    }

    interface IFetchPriceTierCallback {
        fun onSuccess(result: Any?)

        fun onFailed(code: Int, e: Exception)
    }

    interface IFetchProductListCallback {
        fun onSuccess(result: List<Any>)

        fun onFailed(code: Int, e: Exception)
    }

    interface ICreateOrderCallback {
        fun onSuccess(orderId: String, foreignSerial: String?, encodeOrder: String?)

        fun onFailed(code: Int, e: Exception)
    }

    interface IComboLoginVerifyCallback {
        fun onSuccess(result: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(errCode: Int, message: String)
    }

    /** Set once the game has asked the SDK to log in. */
    var loginCalled: Boolean = false

    private var accountModuleImpl: IChannelModule? = null
    private var comboLogoutCallback: IComboLogoutCallback? = null

    fun setAccountModuleImpl(impl: IChannelModule) {
        accountModuleImpl = impl
    }

    fun setComboLogoutCallback(callback: IComboLogoutCallback) {
        comboLogoutCallback = callback
    }

    /**
     * Reads the game's role JSON into the role data: server_id, server_name, role_id, role_name
     * and role_level by name, every other string value as an extra value. Not JSON: ignored.
     */
    fun resolveUserData(params: String?) {
        val json = try {
            JSONObject(params ?: return)
        } catch (e: Exception) {
            return
        }
        val gameData = SDKData.instance.gameData
        json.keys().forEach { key ->
            val value = json.opt(key)?.toString() ?: return@forEach
            when (key) {
                "server_id" -> gameData.serverId = value
                "server_name" -> gameData.serverName = value
                "role_id" -> gameData.roleId = value
                "role_name" -> gameData.roleName = value
                "role_level" -> gameData.roleLevel = value
                else -> gameData.extData[key] = value
            }
        }
    }

    /**
     * Turns a channel login (json: uid, token, guest) into a combo session: the signed "comboLogin"
     * request; the session becomes the current user data.
     */
    fun loginVerify(json: JSONObject, callback: IComboLoginVerifyCallback) {
        PlatformHandlerLoginVerify1.comboLoginRequest(json)
            .enqueue(object : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onSuccess(data: PlatformApiServer.LoginVerifyEntity?) {
                    if (data == null) {
                        callback.onFailed(-999, "verify error,callback entity is null!")
                        return
                    }
                    SDKData.instance.userData = data.toUserData()
                    callback.onSuccess(data)
                }

                override fun onFailure(code: Int, t: Throwable) {
                    callback.onFailed(code, t.message ?: "verify error!")
                }
            })
    }

    fun enterGameSuccess(loginData: String?) {
        resolveUserData(loginData)
        val gameData = SDKData.instance.gameData
        accountModuleImpl?.let { (it as? ICNChannelModule)?.onGameEnter(gameData.serverId, gameData.roleId) }
    }

    fun exitGameSuccess() {
        (accountModuleImpl as? ICNChannelModule)?.onGameExit()
        SDKData.instance.gameData.clear()
    }

    /**
     * The price tiers of the currency that params ({"currency": ...}) names, CNY by default, as the
     * server wrote them (tierid, tprice).
     */
    fun fetchPriceTier(params: String?, callback: IFetchPriceTierCallback) {
        val currency = runCatching { JSONObject(params ?: "").optString("currency") }.getOrDefault("")
        listPriceTier(currency) { tiers, e ->
            if (tiers.isNullOrEmpty()) callback.onFailed(IAccountModule.PAY_PRICE_TIER_FAILED, e ?: Exception("no price tier"))
            else callback.onSuccess(JSONArray(GsonUtils.toString(tiers)))
        }
    }

    /**
     * The price of each product of data (a JSON array of {product_id, price_tier}) in its tier,
     * from the first price of that tier; products whose tier is unknown are left out.
     */
    fun fetchProductList(currency: String?, data: String?, callback: IFetchProductListCallback) {
        val products = runCatching { JSONArray(data ?: "") }.getOrNull()
        if (products == null || products.length() == 0) {
            callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, Exception("getProductList failed | param data is empty"))
            return
        }
        listPriceTier(currency) { tiers, e ->
            val list = (0 until products.length()).mapNotNull { i ->
                val product = products.optJSONObject(i) ?: return@mapNotNull null
                val tierId = product.optString("price_tier")
                val price = tiers?.firstOrNull { it?.tierId == tierId }?.gettPrice()?.firstOrNull() ?: return@mapNotNull null
                mapOf(
                    "productIdentifier" to product.optString("product_id"),
                    "priceTier" to tierId,
                    "price" to price.price,
                    "showPrice" to price.symbol + StringUtils.safeFormat("%.2f", (price.price?.toDoubleOrNull() ?: 0.0) / 100.0),
                    "currencySymbol" to price.symbol,
                    "countryCode" to price.country,
                    "currencyCode" to price.currency
                )
            }
            if (list.isEmpty()) callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, e ?: Exception("getProductList failed | not find available price_tier"))
            else callback.onSuccess(list)
        }
    }

    private fun listPriceTier(currency: String?, done: (List<PlatformApiServer.PriceTierListEntity.Tier?>?, Exception?) -> Unit) {
        ComboNetClient.default().requestWithUrlId("listPriceTier")
            .withRequestConfig(ProductListRequestConfig(hashMapOf("currency" to (currency?.ifEmpty { null } ?: "CNY"))))
            .enqueue(object : ComboResponseCallback<PlatformApiServer.PriceTierListEntity>() {
                override fun onSuccess(data: PlatformApiServer.PriceTierListEntity?) = done(data?.tiers, null)

                override fun onFailure(code: Int, t: Throwable) = done(null, Exception(t.message))
            })
    }

    /** Asks the combo server for an order of the logged-in player's role, as PlatformHandler does. */
    fun createOrderId(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        extensionParams: Map<String, Any>?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: ICreateOrderCallback
    ) {
        val params = PlatformHandler.getInstance().createOrderParams(
            amount, gameProductId, currency, productName, productDesc, notifyUrl, priceTier, expend, extensionParams,
            mapOf("game_order_id" to orderId, "goods_plat" to goodsPlat, "biz_meta" to bizMeta)
        )
        ComboNetClient.default().requestWithUrlId("comboCreateOrder")
            .withRequestConfig(CreateOrderRequestConfig(params))
            .enqueue(object : ComboResponseCallback<PlatformApiServer.CreateOrderEntity>() {
                override fun onSuccess(data: PlatformApiServer.CreateOrderEntity?) {
                    if (data == null || data.orderNo.isEmpty()) callback.onFailed(IAccountModule.PAY_FAILED, Exception("create order failed, no order"))
                    else callback.onSuccess(data.orderNo, data.foreignSerial, data.encodeOrder)
                }

                override fun onFailure(code: Int, t: Throwable) = callback.onFailed(code, Exception(t.message))
            })
    }
}
