package com.landaren.zennorio.bean

import androidx.annotation.Keep

/**
 * The test server a dispatch request names (DispatchRequestBody.test_server): empty values and
 * port 0 for a normal dispatch, the debug direct-link address otherwise.
 */
@Keep
data class ObrevoDispatchServer(
    val ip: String = "",
    val port: Int = 0,
    val cfg: String = "",
    val game_path: String = "",
    val game_id: String = ""
)
