/*
 * Immutable value parsed by Gson, mapping the snake_case keys free_num and free_time.
 */
package com.landaren.gamecloud.pay.entity

import com.google.gson.annotations.SerializedName

data class ConsumeCoin(
    @SerializedName("free_num")
    val freeNum: Int,
    @SerializedName("free_time")
    val freeTime: Int,
    val min: Int,
    val num: Int,
)
