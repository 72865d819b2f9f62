/*
 * Implements the payment service by turning parameter maps into JSON bodies for the OrderApi
 * client from RetrofitClient. Order and verification requests sign part of their fields and attach
 * identity fields outside the signature. Price tiers take one of two paths chosen by a remote
 * flag. The second path reuses a tier list cached in shared preferences while its version matches
 * the server's, and otherwise fetches and stores a fresh one.
 */
package app.payment

import android.content.Context
import android.text.TextUtils
import app.h5log.LoginManager2
import app.config3.AppConfig
import app.util4.DeviceInfo4
import app.util4.JsonUtils
import app.util4.putString
import com.google.gson.GsonBuilder
import com.landaRen.support.utils.Tools
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.pay.http.entity.CheckOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CheckPayWayEntity
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderEntity
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemList
import com.landaren.zennorio.interfaces.pay.http.entity.TierEntity
import service.registry.ServiceRegistry
import network.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import pay.OrderApi
import pay.PayApi
import io.reactivex.Observable
import java.io.Serializable
import java.util.concurrent.TimeUnit

class PayRepository : PayApi.PayApiService, Serializable {

    override fun getGoodItems(): Observable<BaseEntity<GoodItemList>> =
        RetrofitClient.getOrCreate(OrderApi::class.java).listAllItems()

    /**
     * The flag is read on every call; without a stored value it defaults to false and requestTiers
     * is used.
     */
    override fun getPriceTiers(): Observable<TierEntity> =
        if (Box.getBoolean("list_price_tierv2_enable", false)) requestTiersV2() else requestTiers()

    override fun createOrder(
        context: Context,
        payPlat: Int,
        platEventKey: String,
        isHuaBei: Boolean,
        amount: Int,
        productName: String,
        productId: String,
        productDesc: String,
        priceTier: String,
        country: String,
        currency: String,
        expend: String
    ): Observable<BaseEntity<CreateOrderEntity>> {
        // Falls back to alipay when no ComboCompact service is registered or its payPlat returns
        // null.
        val getWho = ServiceRegistry.loadFirst(ComboCompact::class.java)?.payPlat(payPlat) ?: "alipay"
        val who = hashMapOf(
            "account" to LoginManager2.getUserId(),
            "token" to LoginManager2.getChannelToken()
        )

        // Only this map gets signed, so any field the signature must cover, including price_tier
        // and goods_extra below, must be put before the sign step.
        val order = hashMapOf<String, Any>().apply {
            put("account", LoginManager2.getUserId())
            put("pay_plat", getWho)
            put("pay_type", if (isHuaBei) "pcredit" else "")
            // Domestic builds ignore the country and currency arguments and always send CHN and
            // CNY.
            put("country", if (!AppConfig.isOversea) "CHN" else country)
            put("currency", if (AppConfig.isOversea) currency else "CNY")
            put("amount", amount)
            put("game", "clgm_cn")
            put("region", "clgm_cn")
            put("uid", LoginManager2.getUserId())
            put("goods_title", productName)
            put("goods_id", productId)
            put("client_type", 2)
            put("device", DeviceInfo4.getDeviceId(context))
            put("note", expend)
            put("channel_id", 1)
            put("delivery_url", "")
            put("goods_num", 1)
        }
        // An empty value leaves the field out instead of sending an empty string.
        if (!TextUtils.isEmpty(priceTier)) {
            order.put("price_tier", priceTier)
        }
        if (!TextUtils.isEmpty(platEventKey)) {
            order.put("goods_extra", platEventKey)
        }

        val commonParams = hashMapOf<String, Any>().apply {
            put("who", who)
            put("order", order)
        }
        // who and do_not_notice_again sit outside this signature.
        commonParams["sign"] = Tools.sign(order, LoginManager2.signKey)

        commonParams["do_not_notice_again"] = isSuppressedToday()

        return RetrofitClient.getOrCreate(OrderApi::class.java).createOrder(getBody(commonParams))
    }

    /**
     * Edits the caller's map in place. who is held out of the signature and put back afterwards,
     * and any incoming sign is replaced, so for {who, sign, goods_id} the sign covers goods_id,
     * game, client_type, uid and region.
     */
    override fun getFirstPayment(params: MutableMap<String, Any?>): Observable<FirstPaymentEntity> {
        val who = params.remove("who")
        params.remove("sign")
        params["game"] = "clgm_cn"
        params["client_type"] = 2
        params["uid"] = LoginManager2.getUserId()
        params["region"] = "clgm_cn"
        params["sign"] = Tools.sign(params, LoginManager2.signKey)
        params["who"] = who
        // HTML escaping is off, so characters such as < and = are written as they are rather than
        // as unicode escapes.
        val json = GsonBuilder().disableHtmlEscaping().create().toJson(params)
        return RetrofitClient.getOrCreate(OrderApi::class.java)
            .getFirstPayment((json ?: "").toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .flatMap(GoodsListMapper.instance)
    }

    /**
     * Unsigned; the identity comes from the uid and token arguments, not LoginManager2, and
     * gameBiz is sent as game.
     */
    override fun checkOrder(
        uid: String,
        token: String,
        orderNo: String,
        gameBiz: String
    ): Observable<BaseEntity<CheckOrderEntity>> {
        val who = hashMapOf(
            "account" to uid,
            "token" to token
        )

        val commonParams = hashMapOf(
            "order_no" to orderNo,
            "who" to who,
            "game" to gameBiz,
            "uid" to uid,
            "region" to "clgm_cn"
        )

        return if (AppConfig.isOversea) {
            RetrofitClient.getOrCreate(OrderApi::class.java)
                .checkLuckyCatOrder(getBody(commonParams))
        } else {
            RetrofitClient.getOrCreate(OrderApi::class.java)
                .checkCloudOrder(getBody(commonParams))
        }
    }

    /**
     * Always requests CHN and CNY, whatever AppConfig.isOversea says.
     */
    override fun getPayWays(): Observable<BaseEntity<CheckPayWayEntity>> {
        val params = mapOf(
            "country" to "CHN",
            "currency" to "CNY",
            "client_type" to 2
        )
        return RetrofitClient.getOrCreate(OrderApi::class.java).listPayPlats(getBody(params))
    }

    override fun getAllGoodItems(): Observable<BaseEntity<GoodItemList>> =
        RetrofitClient.getOrCreate(OrderApi::class.java).getAllItems()

    /**
     * Edits the caller's map. account_id and game_token stay out of the signature and are restored
     * after it; an absent one comes back as null, which Gson by default omits from the JSON.
     */
    override fun verifyPayment(verifyParams: MutableMap<String, Any?>): Observable<PayVerifyEntity> {
        val bizId = verifyParams.remove("account_id")
        val tokenId = verifyParams.remove("game_token")
        verifyParams.remove("sign")
        verifyParams["client_type"] = 2
        verifyParams["game"] = "clgm_cn"
        verifyParams["sign"] = Tools.sign(verifyParams, LoginManager2.signKey)
        verifyParams["account_id"] = bizId
        verifyParams["game_token"] = tokenId
        val json = GsonBuilder().disableHtmlEscaping().create().toJson(verifyParams)
        return RetrofitClient.getOrCreate(OrderApi::class.java)
            .verifyPayment((json ?: "").toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .flatMap(VerifyMapper.instance)
    }

    // True when today's "don't show again" list holds the current user
    fun isSuppressedToday(): Boolean {
        val liveSp = SPUtils.getSharedPreferences()
        // An empty stored value makes the JSONObject constructor throw, which the catch turns into
        // false.
        val jsonText = liveSp.getString("sp_dont_show_again_today", "") ?: ""
        var matchIndex = -1

        try {
            val jsonObj = JSONObject(jsonText)
            // Counts whole days since the epoch, so the key rolls over at UTC midnight;
            // 1,700,000,000,000 ms / 86,400,000 gives key 19675 by integer division.
            val todayStamp = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1)
            // A missing or non-array entry for today also throws, so lists under earlier days
            // never match.
            val array = jsonObj.getJSONArray("$todayStamp")

            for (idex in 0 until array.length()) {
                if (array[idex] == LoginManager2.getUserId()) {
                    matchIndex = idex
                    break
                }
            }
        } catch (ignored: Exception) {
            return false
        }

        return matchIndex >= 0
    }

    fun requestTiers(): Observable<TierEntity> {
        val params = mutableMapOf(
            "game_biz" to "clgm_cn"
        )
        if (!AppConfig.isOversea) {
            params["country"] = "CN"
            params["currency"] = "CNY"
        }

        return RetrofitClient.getOrCreate(OrderApi::class.java)
            .listPriceTier(getBody(params))
            .flatMap(TierMapper.instance)
    }

    /**
     * Asks getCurrencyAndCountry for the current tier version before deciding whether the full
     * tier list must be fetched.
     */
    fun requestTiersV2(): Observable<TierEntity> {

        val params = mutableMapOf(
            "game_biz" to "clgm_cn"
        )
        if (!AppConfig.isOversea) {
            params["country"] = "CN"
            params["currency"] = "CNY"
        }

        // Any error in this chain, from the version request or the cache read, resumes with
        // requestTiersFallback.
        return RetrofitClient.getOrCreate(OrderApi::class.java)
            .getCurrencyAndCountry(getBody(params))
            .flatMap { entity ->
                val latestVersion = entity.data?.priceTierVersion
                // Oversea builds never set country or currency, so this key reads
                // zennorio_price_tier_null_null.
                val localCache = SPUtils.getSharedPreferences().getString(
                    "zennorio_price_tier_${params["country"]}_${params["currency"]}",
                    ""
                )
                val cachedTiers = JsonUtils.fromJson3(localCache, TierEntity::class.java)
                // The cached tiers are reused only while their version matches the server's
                if (latestVersion == null
                    || localCache.isNullOrEmpty()
                    || latestVersion != cachedTiers.priceTierVersion
                ) {
                    requestTiersFallback(params)
                } else {
                    Observable.just(cachedTiers)
                }
            }.onErrorResumeNext { _: Throwable ->
                requestTiersFallback(params)
            }
    }

    /**
     * The cache key comes from the country and currency in params, the same key requestTiersV2
     * reads, so domestic and oversea lists are kept apart.
     */
    fun requestTiersFallback(params: Map<String, Any?>): Observable<TierEntity> =
        RetrofitClient.getOrCreate(OrderApi::class.java)
            .listPriceTierV2(getBody(params))
            .doOnNext { entity ->
                val tiers = entity?.data?.tiers
                // An empty list never overwrites an earlier cache; returning here skips only the
                // write, and the entity still reaches the mapper.
                if (entity?.data == null || tiers.isNullOrEmpty()) return@doOnNext
                val key = "zennorio_price_tier_${params["country"]}_${params["currency"]}"
                // Stores data, not the wrapper, because requestTiersV2 parses the cached text as a
                // TierEntity.
                SPUtils.getSharedPreferences().putString(key, JsonUtils.toJson(entity.data))
            }
            .flatMap(TierPassThroughMapper.instance)

    /**
     * Used by every request here except getFirstPayment and verifyPayment, which serialize with
     * their own Gson.
     */
    private fun getBody(params: Any?): RequestBody =
        RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), JsonUtils.toJson(params))
}
