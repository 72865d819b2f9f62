/*
 * Holds the user's coin balance and limit from JSON and derives how many exchange units that
 * balance covers.
 */
package com.landaren.zennorio.commonlib.http.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CoinInfo {
    @Expose
    @SerializedName("coin_num")
    var coinNum: Long? = null
        private set

    @Expose
    @SerializedName("coin_limit")
    var coinLimit: Long? = null
        private set

    @SerializedName("exchange")
    val exchange = 10

    /**
     * 可兑换米币的时长数量
     */
    fun coinNumExchange(): Long?{
        // A null balance returns null rather than zero.
        return coinNum?.let {
            if (it >= 0){
                // Non-negative balances divide down, so 25 gives 2. The negative branch rounds
                // toward minus infinity, so -1 gives -1 rather than 0.
                it/exchange
            } else {
                (it+1 - exchange) / exchange
            }
        }
    }

    /**
     * 是否可兑换
     */
    fun hasEnoughCoin(): Boolean{
        // A null balance is treated as 0, so it is never enough.
        return (coinNum ?: 0) >= exchange
    }
}
