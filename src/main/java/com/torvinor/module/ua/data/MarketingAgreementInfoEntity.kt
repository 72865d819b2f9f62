/*
 * Wraps the agreement list found under the marketing_agreements key; it stays null when that key
 * is absent.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MarketingAgreementInfoEntity {
    @Expose
    @SerializedName("marketing_agreements")
    var marketingAgreementEntities:List<MarketingAgreementEntity>?=null
}
