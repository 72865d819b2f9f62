package com.landaren.gamecloud.playcenter.entity

/**
 * One bitrate gear of the server's speed-limit config: the stream is held between bottom and top.
 */
data class BitrateItem(
    val id: Long = 0L,
    val name: String = "",
    val name_i18n: String? = null,
    val top: Int = 0,
    val bottom: Int = 0
)
