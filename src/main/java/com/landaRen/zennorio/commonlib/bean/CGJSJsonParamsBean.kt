package com.landaren.zennorio.commonlib.bean

import com.landaren.sora.web.core.bean.PayloadCore

/**
 * The payload of the app's own JS calls: the native page to open (pushPage) and the
 * tracking event (cgTrack).
 */
class CGJSJsonParamsBean : PayloadCore() {
    var page: String = ""
    var actionId: Int = 0
    var actionName: String = ""
    var trackData: Map<String, Any> = emptyMap()
}
