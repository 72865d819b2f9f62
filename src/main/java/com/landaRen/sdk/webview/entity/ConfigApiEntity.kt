package com.landaRen.sdk.webview.entity

import androidx.annotation.Keep

/** The preload config that the web view's config API returns: whether preloading is on, and the page to preload. */
@Keep
data class ConfigApiEntity(val vals: Vals?) {
    @Keep
    data class Vals(val isEnable: Boolean, val url: String)
}
