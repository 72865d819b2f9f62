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
     * The wallet's current cost state, the same codes as a dispatch's cost_method.
     */
    @Expose
    @SerializedName("status")
    val status: WalletStatus? = null

    /**
     * A play card counts as available while it has time left.
     */
    fun cardAvailable(): Boolean = (playCard?.remainingSeconds ?: 0L) > 0L

    class FreeTimeInfo {
        @Expose
        @SerializedName("free_time")
        val freeTime: Long = 0L
    }

    class WalletStatus {
        @Expose
        @SerializedName("status")
        val status: Int? = null
    }
}

/**
 * Status 4 is the one cost state that no in-game change message covers: neither free time, a play
 * card nor coins are left to start a game.
 */
fun WalletInfo.WalletStatus.insufficientcoin(): Boolean = status == 4

