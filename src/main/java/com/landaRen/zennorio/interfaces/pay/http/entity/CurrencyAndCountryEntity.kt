/*
 * Gson model for a country, a currency and an optional price tier version.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CurrencyAndCountryEntity {
    @SerializedName(value = "country")
    @Expose
    var country: String =""

    @SerializedName(value = "currency")
    @Expose
    var currency: String =""

    /**
     * Stays null when the JSON omits this key.
     */
    @SerializedName(value = "price_tier_version")
    @Expose
    var priceTierVersion:Int?=null
}
