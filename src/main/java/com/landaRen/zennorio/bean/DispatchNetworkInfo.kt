package com.landaren.zennorio.bean

import androidx.annotation.Keep

/** The measured network of a BAD_NETWORK dispatch, against the node's minimum and recommended needs. */
@Keep
data class DispatchNetworkInfo(
    val node_id: String = "",
    val node_info: NetworkInfo,
    val min_requirement: NetworkInfo,
    val recommend_requirement: NetworkInfo
)
