/*
 * Acts as a single shared coordinator between the game, a PlatformTemp implementation and the
 * combo back end, covering logout and exit confirmation, pre-entry checks, order creation, product
 * price tiers, language switching and login verification. Game calls arrive here and are handed to
 * the PlatformTemp, or sent as ComboNetClient requests by URL id, and their outcomes go back
 * through CallbackManager with a numeric code. Shared state lives in SDKData: map2extData fills
 * gameData, and willEnterGame and createOrderParams later read it together with userData, so role
 * data should be set first. attachBaseContext must run before init, willEnterGame and setLanguage,
 * which stop early while context is null. UI work goes through SDKConfig.instance.activity, which
 * must be set before dialogs, loading views or login verification are used.
 */
package com.torvinor.module.platform

import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.Text
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.language.MultiLangManager
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The constructor is private, so the only instance is the one PlatformHolder creates, reached
 * through getInstance or the companion instance field.
 */
@Deprecated("逻辑迁移至com.mihoyo.combo.account.ComboLoginManager")
class PlatformHandler private constructor() {
    /**
     * Set only by attachBaseContext; while it stays null, init, willEnterGame and setLanguage
     * return without doing their work, and onAppForward passes it on as null.
     */
    var context: Context? = null

    /**
     * Non-null only while a confirmation dialog is open; each dialog callback sets it back to null
     * so that a later call can open a fresh dialog, and the isShowing check stops a second dialog
     * from stacking on top.
     */
    internal var exitDialog: EnsureTwoBtnDialog? = null
    internal var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * Becomes true when the user-agreement screen reports it is shown; nothing in this class
     * resets it.
     */
    private var isShow: Boolean = false
    /**
     * Readable from anywhere but assignable only inside this module.
     */
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null
        internal set
    internal var paramsGetListener: ParamsGetListener? = null

    /**
     * Handed as-is to callLoginResult by justCallbackVerify; if it is null, the login result
     * carries no data map.
     */
    var cloudLoginCallback: Map<String, Any>? = null

    object PlatformHolder {
        val holder = PlatformHandler()
    }

    companion object {
        /**
         * Reading the holder here creates the single instance the first time the companion is
         * initialised.
         */
        internal val instance = PlatformHolder.holder
        fun getInstance(): PlatformHandler {
            return instance
        }

        /**
         * Same literal used as the file-name key in the setLanguage success map.
         */
        const val LANGUAGE_S = "language_s"
    }

    fun attachBaseContext(context: Context) {
        this.context = context
    }

    /**
     * The anti-indulgence manager is initialised even when no context is attached yet; only the
     * text-size configuration needs the context.
     */
    fun init() {
        AntiIndulgenceManagerV2.getInstance().init()

        val context = this.context ?: return

        // The two optional keys shift Text sizes up or down; a key present with a null value
        // applies a change of 0.
        val configMap = com.torvinor.support.base.Tools.getConfigMapJson(context, "config_combo.json")
        if (configMap.containsKey("word_size_add")) {
            Text.changeSize(Text.Type.ADD, configMap["word_size_add"]?.toInt() ?: 0)
        }
        if (configMap.containsKey("word_size_sub")) {
            Text.changeSize(Text.Type.SUB, configMap["word_size_sub"]?.toInt() ?: 0)
        }
    }

    /**
     * The request config comes from PlatformHandlerSetEnv1 and the response handling from
     * PlatformHandlerSetEnv2.
     */
    fun setEnv(url: String?) {
        ComboNetClient.default_().requestWithUrlId("comboConfig")
            .withRequestConfig(PlatformHandlerSetEnv1)
            .enqueue(PlatformHandlerSetEnv2())
    }

    /**
     * Paired with onAppBackground so the fatigue reminder only runs while the app is in the
     * foreground.
     */
    fun onAppForward() {
        FatigueRemindManager.resume(context)
    }

    fun onAppBackground() {
        FatigueRemindManager.pause()
    }

    /**
     * A null temp does nothing and sends no callback. Logout types 102 and 103 need user
     * confirmation first; any other type logs out straight away.
     */
    fun logout(temp: PlatformTemp?) {
        if (temp == null) return
        if (temp.getLogoutType() == 103 || temp.getLogoutType() == 102) {
            // If a logout dialog is already showing, the repeat request is dropped with no
            // callback.
            if (logoutDialog != null && logoutDialog?.isShowing!!) {
                return
            }
            logoutDialog = EnsureTwoBtnDialog(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_platform_ensure_logout"),
                canBackCancel = true
            ).apply {
                // Cancelling reports -105 through callLogoutResult, and the actual logout happens
                // only through the right button.
                leftCallback = {
                    dismiss()
                    logoutDialog = null
                    CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
                }
                rightCallback = {
                    dismiss()
                    logoutDialog = null
                    temp.logout()
                }
                // Backing out (canBackCancel) reports the same -105 as the left button but only
                // clears the field, without calling dismiss here.
                cancelCallback = {
                    logoutDialog = null
                    CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
                }
                show()
            }
        } else {
            temp.logout()
        }
    }

    /**
     * Mirrors logout: exit types 200 and 201 ask for confirmation, others exit at once, and a null
     * temp is ignored silently.
     */
    fun exit(temp: PlatformTemp?) {
        if (temp == null) return
        if (temp.getExitType() == 200 || temp.getExitType() == 201) {
            if (exitDialog != null && exitDialog?.isShowing!!) {
                return
            }
            // When the string lookup returns the key unchanged, no dialog text is available, so
            // the exit is reported as cancelled with -112 instead of showing an empty dialog.
            if (PlatformTools.getString("combo_platform_ensure_exit") == "combo_platform_ensure_exit") {
                CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                return
            }
            exitDialog = EnsureTwoBtnDialog(
                SDKConfig.instance.activity,
                PlatformTools.getString("combo_platform_ensure_exit"),
                canBackCancel = true
            ).apply {
                // The result is reported before the field is cleared; clearing it lets the next
                // exit call build a new dialog.
                leftCallback = {
                    exitDialog?.dismiss()
                    CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                    exitDialog = null
                }
                rightCallback = {
                    exitDialog?.dismiss()
                    exitDialog = null
                    temp.exit()
                }
                // Back-key cancel reports the same -112 as the left button.
                cancelCallback = {
                    CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                    exitDialog = null
                }
                show()
            }
        } else {
            temp.exit()
        }
    }

    /**
     * Works on a copy so the caller's map is not changed. The five role and server keys move into
     * typed gameData fields, and every remaining entry goes into gameData.extData. Example:
     * {"server_id":1001,"vip":null,"account_id":"a"} gives serverId "1001", extData vip "" and
     * account_id "a", plus callerInfo.accountId "a".
     */
    fun map2extData(extData: Map<String, Any?>?) {
        extData ?: return
        val extCopy = extData.toMutableMap()
        val gameData = SDKData.instance.gameData
        if (extCopy.containsKey("server_id")) {
            // Any?.toString() turns a null value into the text "null", unlike the extData loop
            // below, which stores "".
            gameData.serverId = extCopy["server_id"].toString()
            extCopy.remove("server_id")
        }
        if (extCopy.containsKey("server_name")) {
            gameData.serverName = extCopy["server_name"].toString()
            extCopy.remove("server_name")
        }
        if (extCopy.containsKey("role_id")) {
            gameData.roleId = extCopy["role_id"].toString()
            extCopy.remove("role_id")
        }
        if (extCopy.containsKey("role_name")) {
            gameData.roleName = extCopy["role_name"].toString()
            extCopy.remove("role_name")
        }
        if (extCopy.containsKey("role_level")) {
            gameData.roleLevel = extCopy["role_level"].toString()
            extCopy.remove("role_level")
        }
        for (i in extCopy.entries) {
            gameData.extData[i.key] = i.value?.toString() ?: ""
        }
        // Read from the original map; account_id is never removed, so it also lands in extData,
        // and when it is absent the accountId is reset to "".
        SDKInfo.callerInfo.accountId = extData["account_id"]?.toString() ?: ""
    }

    /**
     * A null paramsMap returns without any callback. The beforeVerify request carries app and
     * channel ids, the user's openId and token, and a role object built from gameData serverId and
     * roleId, so map2extData should have run before this.
     */
    fun willEnterGame(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        paramsMap ?: return
        if (context == null) {
            ComboLog.e("willEnterGame failed because context is null!")
            return
        }
        val params = HashMap<String, Any?>()
        val sdkInfo = SDKInfo
        params["app_id"] = sdkInfo.envInfo.appId
        params["channel_id"] = sdkInfo.channelId
        params["open_id"] = SDKData.instance.userData?.openId
        params["combo_token"] = SDKData.instance.userData?.token
        val roleData = HashMap<String, String>()
        roleData["region"] = SDKData.instance.gameData.serverId
        roleData["uid"] = SDKData.instance.gameData.roleId
        params["role"] = roleData

        ComboNetClient.default_().requestWithUrlId("beforeVerify")
            .withRequestConfig { it.params = params }
            .enqueue(object : ComboResponseCallback<PlatformApiServer.BeforeVerifyEntity>() {
                override fun onFailure(code: Int, t: Throwable) {
                    // Only failure code -108 blocks entry, reported as -117; any other failure
                    // still reports 0 and lets the game enter.
                    if (code == -108) {
                        CallbackManager.instance.callWillEnterGameResult(-117, t.message ?: "")
                    } else {
                        CallbackManager.instance.callWillEnterGameResult(0, "")
                        temp?.onEnterGame(SDKData.instance.gameData)
                    }
                }

                // A null result ends here with no callback. Real-name is checked before guardian;
                // each reports its own code and then calls, by reflection on temp, the function
                // name FrameworkHandler maps to that flow, passing paramsMap. funcName!! throws if
                // no name is mapped.
                override fun onSuccess(result: PlatformApiServer.BeforeVerifyEntity?) {
                    result ?: return
                    if (result.isRealname) {
                        CallbackManager.instance.callWillEnterGameResult(-118, PlatformTools.getString("oversea_realname"))
                        val funcName = FrameworkHandler.instance.getFuncName("login_realName")
                        ClassUtils.invoke(temp, funcName!!, paramsMap)
                    } else if (result.isGuardian) {
                        CallbackManager.instance.callWillEnterGameResult(-119, PlatformTools.getString("oversea_guardian"))
                        val funcName = FrameworkHandler.instance.getFuncName("login_guardian")
                        ClassUtils.invoke(temp, funcName!!, paramsMap)
                    } else {
                        // The heartbeat flag is stored on the user and, when true, the
                        // anti-indulgence manager is started before entry is reported.
                        SDKData.instance.userData?.heartBeat = result.isHeartbeat
                        if (result.isHeartbeat) {
                            ping()
                        }
                        CallbackManager.instance.callWillEnterGameResult(0, "willEnterGame success")
                        temp?.onEnterGame(SDKData.instance.gameData)
                    }
                }
            })
    }

    fun login(temp: PlatformTemp?) {
        temp?.login()
    }

    /**
     * Only logs; entry is not blocked when the server or role id is missing.
     */
    fun enterGame() {
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)) {
            ComboLog.e("region or role id is empty,please check it")
        }
    }

    /**
     * Called from willEnterGame when the server asks for a heartbeat.
     */
    fun ping() {
        AntiIndulgenceManagerV2.getInstance().start()
    }

    fun getGameResType(): String {
        return SDKInfo.targetGame()
    }

    /**
     * context only acts as a gate here; the language is loaded with ComboApplication's context. A
     * missing default_key is passed on as the text "null".
     */
    @Deprecated("这里逻辑看起来无用，先不管了")
    fun setLanguage(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        if (paramsMap == null) {
            ComboLog.e("set language but the param is null!")
            return
        }
        if (context == null) {
            ComboLog.e("parse language failed because context is null!")
            return
        }
        MultiLangManager.setLanguage(ComboApplication.getContext(), paramsMap["default_key"].toString(),
                false, object : MultiLangManager.LanguageLoadListener {
            // On success the game gets the loaded file name under language_s and whether it came
            // from internal storage, then temp is told.
            override fun find(file: File, fileName: String, isInternalMode: Boolean) {
                CallbackManager.instance.callSetLanguageResult(
                    0,
                    "set language success",
                    hashMapOf(
                        "language_s" to fileName,
                        "is_internal" to isInternalMode
                    )
                )
                temp?.onSetLanguage(paramsMap, fileName)
            }

            override fun notFind() {
                CallbackManager.instance.callSetLanguageResult(-120, "set language failed, check whether the language s exists")
                temp?.onSetLanguageFailed(paramsMap)
            }
        })
    }

    /**
     * Without a logged-in user this only logs, and no pay result is sent. getParams turns a
     * missing field into "", so amount "" or "abc" becomes null, and "6.99" becomes 6 because
     * toInt truncates.
     */
    fun pay(temp: PlatformTemp?, payParams: Map<String, Any?>?) {
        payParams ?: return
        if (SDKData.instance.userData == null) {
            ComboLog.e("未登录")
            return
        }
        val amount = getParams(payParams, "amount")?.toDoubleOrNull()?.toInt()
        val productId = getParams(payParams, "product_id")
        val productName = getParams(payParams, "product_name")
        val productDesc = getParams(payParams, "product_desc")
        val gameOrderId = getParams(payParams, "order_id")
        val currency = getParams(payParams, "currency")
        val notifyUrl = getParams(payParams, "notify_url")
        val priceTier = getParams(payParams, "price_tier")
        val expend = getParams(payParams, "expend")
        // The lambda's notifyUrl shadows the local one. Amount, price tier and notify URL come
        // from createOrderId (server values or passed through), while product fields, currency and
        // expend come from the game's input.
        createOrderId(amount, productId,currency,productName,productDesc,gameOrderId,notifyUrl,priceTier,expend, temp?.getCreateOrderSpecialInfo()) { co, amountUse, priceTierUse, notifyUrl ->
            val payParam = HashMap<String, Any?>()
            payParam[PlatformConstants.CO] = co
            payParam["open_id"] = SDKData.instance.userData?.openId
            payParam["amount"] = amountUse
            payParam["product_id"] = productId
            payParam["product_name"] = productName
            payParam["product_desc"] = productDesc
            payParam["currency"] = currency
            payParam["notify_url"] = notifyUrl
            payParam["price_tier"] = priceTierUse
            payParam["expend"] = expend

            temp?.onOrderPay(payParam)
        }
    }

    /**
     * Gives the callback an order id plus the amount, price tier and notify URL to use. On channel
     * 1 no request is made and the game's own values are passed straight through.
     */
    private fun createOrderId(
        amount: Int?,
        productId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        gameOrderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        special: Map<String, Any>?,
        callback: (co: String?, amountUse: Int?, priceTierUse: String?, notifyUrl: String?) -> Unit
    ) {
        val sdkInfo = SDKInfo
        if (sdkInfo.channelId == 1) {
            // mdk 不通过common请求生成订单
            ComboLog.i("mdk does not create order in combo sdk!")
            // Here the game's order id takes the place of the server-created one.
            callback(gameOrderId, amount, priceTier, notifyUrl)
            return
        }

        // The loading view shown next is hidden on both success and failure.
        val params = createOrderParams(amount, productId, currency, productName, productDesc, notifyUrl, priceTier, expend, special)

        // show loading
        ProgressViewUtils.show(SDKConfig.instance.activity)

        ComboNetClient.default_().requestWithUrlId("comboCreateOrder")
            .withRequestConfig { it.params = params }
            .enqueue(object : ComboResponseCallback<PlatformApiServer.CreateOrderEntity>() {
                override fun onSuccess(result: PlatformApiServer.CreateOrderEntity?) {
                    // hide loading
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    // A null response hides the loading view but sends neither a pay result nor
                    // the callback.
                    result ?: return
                    callback(result.co, result.amount, result.priceTier, result.notifyUrl)
                }

                override fun onFailure(code: Int, t: Throwable) {
                    ComboLog.w("create order failed | error:$t")

                    // hide loading
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    // On failure the pay flow ends with -109, and onOrderPay is never reached.
                    CallbackManager.instance.callPayResult(-109, "create order failed,code is $code and the msg is ${t.message}")
                }
            })
    }

    /** The signed "comboCreateOrder" request of the logged-in player's role; extra goes into the signed order. */
    internal fun createOrderParams(
        amount: Int?,
        productId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        special: Map<String, Any>?,
        extra: Map<String, Any?> = emptyMap()
    ): HashMap<String, Any?> {
        val sdkInfo = SDKInfo
        // A missing user turns the account into the text "null" through toString(), while the
        // token stays null.
        val who = HashMap<String, Any?>()
        who["channel_id"] = sdkInfo.channelId
        who["account"] = SDKData.instance.userData?.openId.toString()
        who["token"] = SDKData.instance.userData?.token

        // Merging extra with + lets its keys replace same-named order keys. goods_num is fixed at
        // 1, and region and uid come from gameData.
        val orderMap = mapOf(
            "app_id" to sdkInfo.envInfo.appId,
            "channel_id" to sdkInfo.channelId,
            "account" to SDKData.instance.userData?.openId.toString(),
            "country" to sdkInfo.countryCode(),
            "currency" to currency,
            "amount" to amount,
            "region" to SDKData.instance.gameData.serverId,
            "uid" to SDKData.instance.gameData.roleId,
            "goods_num" to 1,
            "goods_id" to productId,
            "goods_title" to productName,
            "goods_extra" to productDesc,
            "client_type" to sdkInfo.clientType,
            "device" to sdkInfo.deviceId(),
            "note" to expend,
            "delivery_url" to notifyUrl,
            "price_tier" to priceTier,
        ) + extra

        val params = hashMapOf<String, Any?>(
                "who" to who,
                "order" to orderMap
        )
        // 透传字段special_info，以JSON字符串形式提交
        if (special != null) {
            val paramsJsonS = GsonUtils.toString(special)
            params["special_info"] = paramsJsonS
        }

        // The signature is computed only over the merged order map with the app key, so who and
        // special_info are not part of it.
        val sign = Tools.sign(orderMap, sdkInfo.envInfo.appKey)
        params["sign"] = sign
        return params
    }

    /**
     * A null data map is reported as -118. Overseas configurations hand the whole map to temp;
     * otherwise price tiers are fetched for one currency, which falls back to CNY when empty.
     */
    fun getProductList(temp: PlatformTemp?, data: Map<String, Any?>?) {
        data ?: run {
            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | params are empty")
            return
        }
        val isOversea = ConfigCenter.currentConfig().isOversea
        if (isOversea) {
            temp?.getProductList(data)
            return
        }

        try {
            // If these casts fail, the outer catch reports -118 and traces the failure; that catch
            // only covers this synchronous setup, not the network callbacks.
            var currency = data["currency"] as String?
            val priceTierArray = data["data"] as JSONArray?

            if (TextUtils.isEmpty(currency)) {
                currency = "CNY"
            }

            if (priceTierArray == null || priceTierArray.length() == 0) {
                CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param data is empty")
                return
            }

            val params = hashMapOf(
                "currency" to currency
            )
            // Traced before the request is sent; the outer catch traces with a different second
            // argument.
            MDKTracker.tracePay(0, 1)
            ComboNetClient.default_().requestWithUrlId("listPriceTier")
                .withRequestConfig { it.params = params }
                .enqueue(object : ComboResponseCallback<Map<String, Any?>>() {
                    // The inner try is needed because exceptions thrown here escape the outer try.
                    // A missing currency entry or a JSON element without productId or tierId
                    // throws, and that is reported as -118.
                    override fun onSuccess(result: Map<String, Any?>?) {
                        result ?: return
                        try {
                        val priceTierRemoteCurrencyMap = result[currency] as Map<String, String>
                        // 商品ID与档位ID的映射关系
                        val productId2TierIdMap = mutableMapOf<String, String>()

                        // Builds product-to-tier pairs, with a later duplicate productId
                        // overwriting an earlier one; for example,
                        // [{"productId":"p1","tierId":"t3"}] gives {"p1":"t3"}.
                        for (i in 0 until priceTierArray.length()) {
                            val productId = priceTierArray.getJSONObject(i).getString("productId")
                            val tierId = priceTierArray.getJSONObject(i).getString("tierId")
                            productId2TierIdMap[productId] = tierId
                        }

                        val productId2TierIdMapResult = mapOf(
                            "currency" to currency,
                            "producer_tier_id_map" to productId2TierIdMap,
                            "price_tier_map" to priceTierRemoteCurrencyMap
                        )

                        CallbackManager.instance.callOtherResult("login_get_product_list", 0, "getProductList success", productId2TierIdMapResult)
                        } catch (e: Exception) {
                            ComboLog.w("getProductList failed | $e:")
                            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | parse" + " data error:$e")
                        }
                    }

                    // A network failure is reported with the same -118 code as a parse failure.
                    override fun onFailure(code: Int, t: Throwable) {
                        ComboLog.w("getProductList failed | $t:")
                        CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | parse" + " data error:$t")
                    }
                })
        } catch (e: Exception) {
            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param productId_list does not exists")
            MDKTracker.tracePay(0, 3)
            ComboLog.w("getProductList failed | param productId_list does not exists", e)
        }
    }

    fun getPriceTier(productID: String?) {
    }

    /**
     * Sends the stored cloudLoginCallback map to the game as a successful login result.
     */
    fun justCallbackVerify() {
        CallbackManager.instance.callLoginResult(0, "login success!!", cloudLoginCallback)
    }

    /**
     * JustLoginVerifyTask runs on the activity's UI thread.
     */
    fun justLoginVerify(json: JSONObject, loginVerifyCheckout: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        // 仅保存校验结果，由 justCallbackVerify 回调给游戏
        runOnUiThread(JustLoginVerifyTask(this, json, paramsGetListener))
    }

    /**
     * Each overload below only fills in defaults, ending at the five-argument version, with
     * CallbackManager's login callback as internalCheckout.
     */
    fun loginVerify(temp: PlatformTemp? = null, json: JSONObject) {
        loginVerify(temp, json, null)
    }

    @Deprecated("请勿使用")
    fun loginVerify(json: JSONObject) {
        loginVerify(null, json)
    }

    fun loginVerify(json: JSONObject, loginVerifyCheckout: LoginListener? = null) {
        loginVerify(null, json, loginVerifyCheckout, null)
    }

    fun loginVerify(temp: PlatformTemp?, json: JSONObject, loginVerifyCheckout: LoginListener? = null) {
        loginVerify(temp, json, loginVerifyCheckout, null)
    }

    fun loginVerify(json: JSONObject, loginVerifyCheckout: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        loginVerify(null, json, loginVerifyCheckout, paramsGetListener)
    }

    fun loginVerify(
        temp: PlatformTemp?,
        json: JSONObject,
        loginVerifyCheckout: LoginListener? = null,
        paramsGetListener: ParamsGetListener? = null
    ) {
        loginVerify(temp, json, loginVerifyCheckout, paramsGetListener, CallbackManager.instance.loginCallback)
    }

    fun loginVerify(
        temp: PlatformTemp?,
        json: JSONObject,
        loginVerifyCheckout: LoginListener? = null,
        paramsGetListener: ParamsGetListener? = null,
        internalCheckout: IAccountModule.ILoginCallback?
    ) {
        // With no LoginListener, internalCheckout is used directly. Otherwise a wrapper forwards
        // every event to internalCheckout, and the LoginListener hears only about success, after
        // the internal callback has run.
        runOnUiThread(PlatformHandlerLoginVerify1(this, json, paramsGetListener, if (loginVerifyCheckout == null) internalCheckout else object : IAccountModule.ILoginCallback {
            override fun onSuccess(uuid: String, entity: IAccountModule.ComboLoginResponseEntity) {
                internalCheckout?.onSuccess(uuid, entity)
                loginVerifyCheckout.onSuccess()
            }

            override fun onFailed(code: Int, ex: Exception) {
                internalCheckout?.onFailed(code, ex)
            }

            override fun onCancel() {
                internalCheckout?.onCancel()
            }
        }))
    }

    /**
     * Shows the agreement using the map as a JSON token. Accept and skip both build the result map
     * from entity plus the listener's extra params, report 0, notify the checkout listener and
     * record the account for data reporting. Refuse reports -102 and, on channel 1, logs out
     * through PlatformModule.mTemp. Every outcome hides the loading view.
     */
    private fun showUserAgreement(map: Map<String, String>, entity: PlatformApiServer.LoginVerifyEntity, paramsGetListener: ParamsGetListener?, loginVerifyWithParamsListener: LoginVerifyWithParamsListener?, loginVerifyCheckout: LoginListener?) {
        ComboInternal.uaInternal()?.showWithToken(GsonUtils.toString(map), object : IUAModule.IUACallback {
            override fun onShown() {
                isShow = true
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            override fun onAccept() {
                val formatValues = entity.toMap(paramsGetListener?.addParams())

                CallbackManager.instance.callLoginResult(0, "login success!!", formatValues)

                loginVerifyCheckout?.onSuccess()
                ComboDataReportUtils.setAccount(formatValues)
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            override fun onRefuse() {
                CallbackManager.instance.callLoginResult(-102, "login cancel!")

                ProgressViewUtils.hide(SDKConfig.instance.activity)

                if (SDKInfo.channelId == 1) {
                    PlatformModule.mTemp?.logout()
                }
            }

            override fun onSkip(reason: String) {
                val formatValues = entity.toMap(paramsGetListener?.addParams())

                CallbackManager.instance.callLoginResult(0, "login success!!", formatValues)

                loginVerifyCheckout?.onSuccess()
                ComboDataReportUtils.setAccount(formatValues)
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }
        })
    }

    /**
     * Needs SDKConfig.instance.activity to be set; Activity.runOnUiThread runs the action
     * immediately when already on the UI thread, and otherwise posts it.
     */
    private fun runOnUiThread(action: () -> Unit) {
        SDKConfig.instance.activity.runOnUiThread(action)
    }

    fun getVersion(): String {
        return PlatformModule.moduleVersion
    }

    fun getString(key: String): String? {
        return MultiLangManager.getString(key)
    }

    interface LoginVerifyWithParamsListener {
        fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity)
        fun onFailed(errorCode: Int, errorMsg: String)
    }

    /**
     * Only notified on success; failures and cancels do not reach it.
     */
    interface LoginListener {
        fun onSuccess()
    }

    /**
     * The returned JSON is passed to LoginVerifyEntity.toMap when the login result map is built.
     */
    interface ParamsGetListener {
        fun addParams(): JSONObject
    }

    /**
     * A null map, a missing key and a null value all give "" rather than null, so pay fields are
     * never null; other values are turned into text, so 6 gives "6" and 6.0 gives "6.0".
     */
    private fun getParams(data: Map<String, Any?>?, key: String): String? {
        if (data == null) return ""
        if (!data.containsKey(key)) return ""
        if (data[key] == null) return ""
        return data[key].toString()
    }
}
