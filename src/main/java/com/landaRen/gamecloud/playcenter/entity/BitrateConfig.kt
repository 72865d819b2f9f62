package com.landaren.gamecloud.playcenter.entity

import com.google.gson.annotations.SerializedName

/**
 * The speed-limit config the server returns for the game: its gears, the gear picked when the user
 * has none (-1: the first), and the floor used in fluency mode.
 */
data class BitrateConfig(
    val bitrateList: List<BitrateItem> = emptyList(),
    @SerializedName("default_gear")
    val defaultGear: Int = -1,
    val fluentBottom: Int = 0
)
