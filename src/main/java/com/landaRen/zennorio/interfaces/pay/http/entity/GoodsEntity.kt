/*
 * Gson model for a goods list response. Each field maps to a JSON key through @SerializedName.
 * When Gson is set to require @Expose, only annotated fields are read. Keys missing from the JSON
 * keep the default values written below.
 */
package com.landaren.zennorio.interfaces.pay.http.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GoodsEntity {
    @Expose
    @SerializedName("goods_items")
     var goodsItems: List<GoodsItem>? = null

    class GoodsItem {
        @Expose
        @SerializedName("goods_id")
         var goodsId: String = ""

        @Expose
        @SerializedName("goods_name")
         var goodsName: String = ""

        /**
         * Stays "Normal" when the JSON has no goods_type.
         */
        @Expose
        @SerializedName("goods_type")
         var goodsType: String = "Normal"

        @Expose
        @SerializedName("goods_desc")
         var goodsDesc: String = ""

        /**
         * Kept as a string here, while bonus_unit is read as an Int.
         */
        @Expose
        @SerializedName("unit")
         var unit: String = ""

        @Expose
        @SerializedName("tier_id")
         var tierId: String = ""

        @Expose
        @SerializedName("bonus")
         var bonus: Bonus? = null

    }

    class Bonus {
        @Expose
        @SerializedName("bonus_unit")
         var bonusUnit: Int = 0

        @Expose
        @SerializedName("bonus_desc")
         var bonusDesc: String = ""

    }
}
