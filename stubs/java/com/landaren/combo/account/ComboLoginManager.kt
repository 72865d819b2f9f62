// Stand-in for the combo SDK's login manager, the client of the combo server (orders, price
// tiers, product lists), which is an outside service not built here. It keeps the role data the
// game reports (server, role, level, extra values) and the channel and logout callback the
// account module hands it; every order request answers failed, so no order is ever paid. The
// combo login verify (loginVerify) is real: it asks the combo server ("comboLogin") as
// PlatformHandler's login verify does.
package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.torvinor.module.platform.LoginVerifyRequestConfig
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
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

    private fun noServer() = Exception("the combo server is not available")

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
        val map = HashMap<String, Any?>()
        map["app_id"] = SDKInfo.envInfo.appId
        map["channel_id"] = SDKInfo.channelId
        map["device"] = SDKInfo.deviceId()
        map["data"] = json.toString()
        map["sign"] = Tools.signNew(map, SDKInfo.envInfo.appKey)
        ComboNetClient.default().requestWithUrlId("comboLogin")
            .withRequestConfig(LoginVerifyRequestConfig(map))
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

    fun fetchPriceTier(params: String?, callback: IFetchPriceTierCallback) {
        callback.onFailed(IAccountModule.PAY_PRICE_TIER_FAILED, noServer())
    }

    fun fetchProductList(currency: String?, data: String?, callback: IFetchProductListCallback) {
        callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, noServer())
    }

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
        callback.onFailed(IAccountModule.PAY_FAILED, noServer())
    }
}
