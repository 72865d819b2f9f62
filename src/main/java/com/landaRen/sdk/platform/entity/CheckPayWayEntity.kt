/*
 * Gson reads the pay server's pay-way answer into these fields: a list of pay platforms, each
 * naming its pay types, plus the Alipay marketing key, text and checked flag.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The pay ways the pay server offers for the game, and the Alipay marketing label. */
class CheckPayWayEntity : Serializable {
    /**
     * A response without pay_plats keeps this empty list.
     */
    @SerializedName("pay_plats") var payPlats: List<PayPlat> = emptyList()
    @SerializedName("alipay_marketing_key") var aliPayMarketingKey: String? = null
    @SerializedName("alipay_marketing_content") var aliPayMarketingContent: String? = null
    @SerializedName("alipay_checked") var aliPayChecked: Boolean = false

    class PayPlat : Serializable {
        @SerializedName("name") var name: String = ""
        @SerializedName("pay_types") var payTypes: List<PayType> = emptyList()
    }

    class PayType : Serializable {
        @SerializedName("name") var name: String = ""
    }

    /**
     * Shows platform names only.
     */
    override fun toString(): String = "CheckPayWayEntity(payPlats=${payPlats.map { it.name }})"
}
