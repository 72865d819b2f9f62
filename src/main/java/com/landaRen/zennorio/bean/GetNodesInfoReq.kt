/*
 * Request holding four required strings, and @Keep preserves the field names under shrinking.
 */
package com.landaren.zennorio.bean

import androidx.annotation.Keep

@Keep
data class GetNodesInfoReq(
    val biz_key: String,
    val region: String,
    val risk_data: String,
    val return_url: String
)
