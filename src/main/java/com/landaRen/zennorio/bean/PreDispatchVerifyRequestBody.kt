/*
 * Request naming a biz_key and a node, with return_url defaulting to empty.
 */
package com.landaren.zennorio.bean

import androidx.annotation.Keep

@Keep
data class PreDispatchVerifyRequestBody(
    val biz_key: String,
    val node: String,
    val return_url: String = ""
)
