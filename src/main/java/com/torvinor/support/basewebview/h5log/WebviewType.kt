package com.torvinor.support.basewebview.h5log

/**
 * Which SDK web page a log line or a JS call comes from; webviewType is the name written into
 * the logs.
 */
enum class WebviewType(val webviewType: String) {
    WEBVIEW_TYPE_ACTIVITY("webview_activity"),
    WEBVIEW_TYPE_MDK_OR_CHANNEL("webview_mdk_or_channel"),
    WEBVIEW_TYPE_NOTICE("webview_notice")
}
