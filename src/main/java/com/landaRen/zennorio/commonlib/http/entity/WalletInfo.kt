package com.landaren.zennorio.commonlib.http.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The wallet as the wallet API returns it: coins, free time and the play card.
 */
class WalletInfo {
    @Expose
    @SerializedName("coin")
    val coin: CoinInfo? = null

    @Expose
    @SerializedName("free_time")
    val freeTime: FreeTimeInfo? = null

    @Expose
    @SerializedName("play_card")
    val playCard: CardInfo? = null

    /**
     * A play card counts as available while it has time left.
     */
    fun cardAvailable(): Boolean = (playCard?.remainingSeconds ?: 0L) > 0L

    class FreeTimeInfo {
        @Expose
        @SerializedName("free_time")
        val freeTime: Long = 0L
    }
}
