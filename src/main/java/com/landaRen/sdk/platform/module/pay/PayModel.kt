/*
 * Builds the request parameters for payment calls and passes them to AccountService, returning its
 * Observable. checkOrder sends an order number together with the current account's uid and token
 * and values from the game config. createOrder nests the order fields under "order" and signs them
 * with the app key. It also adds a do_not_notice_again flag derived from a stored preference. Both
 * methods first check the companion's m__m field: when it is set and isRedirect reports true for
 * the method's index (0 or 1), the result of invocationDispatch is returned and nothing else runs.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class PayModel : ApiContract.Pay {

    override fun checkOrder(orderId: String?): Observable<PayCheckOrderEntity> {
        // When m__m is null or isRedirect(0) is false, the request below is built instead.
        m__m?.let { rtd ->
            if (rtd.isRedirect(0)) {
                return rtd.invocationDispatch(0, this, arrayOf(orderId))
                        as Observable<PayCheckOrderEntity>
            }
        }

        // If no account is current, uid and token are put into "who" as null values rather than
        // left out.
        val account = MDKAccountManager.getCurrentAccount()

        val who = hashMapOf(
                "account" to account?.uid,
                "token" to account?.token
        )

        val params = hashMapOf(
                "order_no" to orderId,
                "who" to who,
                "game" to MDKConfig.getInstance().gameConfig.gameKey,
                "uid" to MDKConfig.getInstance().gameConfig.roleId,
                "region" to MDKConfig.getInstance().gameConfig.region
        )

        // The map goes through completeNotSign with no sign field, unlike createOrder.
        return AccountService.checkOrder(HttpCompleteUtils.completeNotSign(
                params.toMutableMap<String, Any?>()
        ))
    }

    override fun createOrder(
            deviceId: String?,
            country: String?,
            gameOrderId: String?,
            payPlat: String?,
            payType: String?,
            currency: String?,
            amount: Int,
            productId: String?,
            productName: String?,
            productDesc: String?,
            notifyUrl: String?,
            priceTier: String?,
            expend: String?
    ): Observable<CreateOrderEntity> {
        m__m?.let { rtd ->
            if (rtd.isRedirect(1)) {
                // Arguments are passed in declaration order, with amount boxed into the array.
                return rtd.invocationDispatch(1, this, arrayOf(
                        deviceId,
                        country,
                        gameOrderId,
                        payPlat,
                        payType,
                        currency,
                        amount,
                        productId,
                        productName,
                        productDesc,
                        notifyUrl,
                        priceTier,
                        expend
                )) as Observable<CreateOrderEntity>
            }
        }

        val account = MDKAccountManager.getCurrentAccount()

        val who = hashMapOf(
                "account" to account?.uid,
                "token" to account?.token
        )

        // The map is typed Any? so price_tier can be added later; channel_id is always 1.
        val order = hashMapOf<String, Any?>(
                "account" to account?.uid,
                "pay_plat" to payPlat,
                "pay_type" to payType,
                "country" to country,
                "currency" to currency,
                "amount" to amount,
                "game" to MDKConfig.getInstance().gameConfig.gameKey,
                "region" to MDKConfig.getInstance().gameConfig.region,
                "uid" to MDKConfig.getInstance().gameConfig.roleId,
                "goods_title" to productName,
                "goods_extra" to productDesc,
                "goods_id" to productId,
                "client_type" to SDKInfo.clientType,
                "device" to deviceId,
                "note" to expend,
                "channel_id" to 1,
                "delivery_url" to notifyUrl
        )

        // A null or empty priceTier leaves the price_tier key out entirely.
        if (!TextUtils.isEmpty(priceTier)) {
            order["price_tier"] = priceTier
        }

        val params = hashMapOf<String, Any?>(
                "who" to who,
                "order" to order
        )

        // The signature covers only the order map, not "who" or the do_not_notice_again flag added
        // below.
        params["sign"] = Tools.sign(order, MDKConfig.getInstance().gameConfig.appKey)

        // The yyyyMMdd pattern gives an eight-digit key of year, month and day, used to find
        // today's entry in the stored JSON.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val date = sdf.format(Date(System.currentTimeMillis()))

        // The stored value is read as a JSON object mapping such date keys to arrays of uids.
        val tipsString = PreferenceTools.getString(MDKConfig.getInstance().activity, "mihoyo_pay_limit_tips_key")

        // 如果存过数据，就做判断
        fun isBeSame(): Boolean {
            // A missing date key, a non-array value or unparsable text throws JSONException, which
            // yields false.
            try {
                val tips_json = JSONObject(tipsString)
                val today_tips = tips_json.getJSONArray(date)
                for (index in 0 until today_tips.length()) {
                    // Re-reads the current account instead of the captured one, and matches only
                    // when the element equals the uid, including its type.
                    if (today_tips[index] == MDKAccountManager.getCurrentAccount()?.uid) {
                        return true
                    }
                }
                return false
            } catch (e: JSONException) {
                return false
            }
        }

        // A null or empty preference skips parsing and sends false.
        if (TextUtils.isEmpty(tipsString)) {
            // hasn't
            params["do_not_notice_again"] = false
        } else {
            // has
            params["do_not_notice_again"] = isBeSame()
        }

        return AccountService.createOrder(HttpCompleteUtils.completeNotSign(
                params.toMutableMap<String, Any?>()
        ))
    }

    companion object{
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
