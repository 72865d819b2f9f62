/*
 * Matches the requested products against the server's price tiers and reports the result under
 * "login_get_product_list". Each request entry with a non-empty product_id and price_tier gets at
 * most one map, taken from the first matching tier that has a price. A non-empty list is reported
 * with code 0 and traced as tracePay(0, 2). Null data, no matches, or a request failure report
 * -118 and trace tracePay(0, 3). The shared currency reference is overwritten as tiers match, so
 * the caller sees the last currency found.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.module.platform.PlatformApiServer.PriceTierListEntity
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Ref
import org.json.JSONArray

class ProductListCallback(
    private val paramData: JSONArray,
    private val currency: Ref.ObjectRef<String?>
) : ComboResponseCallback<PriceTierListEntity>() {

    override fun onSuccess(data: PriceTierListEntity?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(data))
            return
        }
        if (data == null) {
            CallbackManager.getInstance().callOtherResult(
                "login_get_product_list", -118,
                "getProductList failed | api error"
            )
            MDKTracker.tracePay(0, 3)
            return
        }
        val list = arrayListOf<Map<String?, Any?>>()
        // For each requested product, take the first server tier whose id matches its price tier
        paramData.apply {
            val length = length()
            for (i in 0 until length) {
                // optJSONObject returns null for entries that are not objects, so such entries are
                // skipped.
                val paramItem = optJSONObject(i) ?: continue
                val productId = paramItem.optString("product_id")
                val priceTier = paramItem.optString("price_tier")
                // optString yields an empty string for a missing key, so entries lacking either
                // field are skipped.
                if (productId.isNullOrEmpty() || priceTier.isNullOrEmpty()) continue
                for (tier in data.tiers) {
                    if (tier == null) continue
                    val tierId = tier.tierId
                    val tierPrices = tier.gettPrice()
                    if (tierId.isNullOrEmpty() || tierPrices.isNullOrEmpty()) continue
                    // Only the first price entry of a tier is used, and a null first entry skips
                    // the tier.
                    val priceList = tierPrices[0] ?: continue
                    val price = priceList.price
                    val symbol = priceList.symbol
                    // The price is checked before the id, so a matching tier with an empty price
                    // is passed over and the search goes on.
                    if (price.isNullOrEmpty() || !TextUtils.equals(tierId, priceTier)) continue
                    val itemMap = hashMapOf<String?, Any?>()
                    itemMap["priceTier"] = priceTier
                    itemMap["productIdentifier"] = productId
                    itemMap["price"] = price
                    // The price is in hundredths. For example, price "499" with symbol "$" gives
                    // 4.99 and a showPrice of "$4.99".
                    itemMap["showPrice"] =
                        symbol + StringUtils.safeFormat("%.2f", price.toDouble() / 100.0)
                    itemMap["currencySymbol"] = symbol
                    itemMap["countryCode"] = priceList.country
                    val tierCurrency = priceList.currency
                    // A tier without a currency keeps the previous value, from an earlier item or
                    // from the caller, so currencyCode can come from a different tier.
                    if (!tierCurrency.isNullOrEmpty()) {
                        currency.element = tierCurrency
                    }
                    itemMap["currencyCode"] = currency.element
                    list.add(itemMap)
                    // Stopping here keeps one map per requested product, even when later tiers
                    // also match.
                    break
                }

            }
        }
        // The list is empty when no request entry matched, including when paramData itself is
        // empty.
        if (list.isEmpty()) {
            CallbackManager.getInstance().callOtherResult(
                "login_get_product_list", -118,
                "getProductList failed | not find available price_tier"
            )
            MDKTracker.tracePay(0, 3)
        } else {
            CallbackManager.getInstance().callOtherResult(
                "login_get_product_list", 0,
                "getProductList succeed", list
            )
            MDKTracker.tracePay(0, 2)
        }
    }

    override fun onFailure(code: Int, t: Throwable) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOf(code, t))
            return
        }
        // This uses the same code and message as null data, so a caller cannot tell the two cases
        // apart.
        CallbackManager.getInstance().callOtherResult(
            "login_get_product_list", -118,
            "getProductList failed | api error"
        )
        MDKTracker.tracePay(0, 3)
    }

    companion object {
        // Hot-fix hook; when set, calls can be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
