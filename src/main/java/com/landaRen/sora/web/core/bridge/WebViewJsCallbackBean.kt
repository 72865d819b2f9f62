package com.landaren.sora.web.core.bridge

import androidx.annotation.Keep
import androidx.collection.ArrayMap

/**
 *   用于JSBridge回调
 */
@Keep
open class WebViewJsCallbackBean(
    var retcode: Int = 0,
    val data: MutableMap<String, Any?> = ArrayMap()
)
