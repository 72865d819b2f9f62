/*
 * Bridge that reads the "state" string from the web page's JSON and passes it to
 * NoticeDialog.redPointChange. The view, callback and type are ignored.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

/**
 * h5向js发送红点变更
 */
class AnnounceRedPointBridge(val noticeDialog: NoticeDialog) : BaseBridge {

  override fun invoke(
    view: WebView?,
    jsonObject: JSONObject?,
    callback: String?,
    type: WebviewType?,
    webViewKey: String?
  ) {
    // A null jsonObject gives null, and a missing key gives an empty string.
    val state = jsonObject?.optString("state")
    noticeDialog.redPointChange(state)
  }
}
