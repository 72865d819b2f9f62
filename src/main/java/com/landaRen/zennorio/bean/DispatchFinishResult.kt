package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** The node a finished dispatch hands the game to, and how its time is paid. */
@Keep
data class DispatchFinishResult(
    val cloud_provider: String? = null,
    val game_id: String? = null,
    val sdk_msg: String? = null,
    val node_id: String? = null,
    val session_id: String? = null,
    val region_id: Int = 0,
    val branch_queue_len: Long = 0L,
    val queue_len: Long = 0L,
    val node_name: String? = null,
    val name_i18n: String? = null,
    val extra: String? = null,
    val cost_method: Int = 0,
    val ticket: String? = null,
    val queue_type: String? = null,
    val node_alias: String? = null,
    val node_alias_i18n: String? = null
)
