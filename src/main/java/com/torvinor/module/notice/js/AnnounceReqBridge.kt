/*
 * Bridge that takes a "url" from the web page's JSON. While the dialog is showing, it requests
 * that URL and sends each announcementParams entry as an "x-rpc-" header. Otherwise it stores the
 * URL in cacheReportUrlFromH5. The response is not used.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.common.ComboNetClient
import org.json.JSONObject

class AnnounceReqBridge(
    val noticeDialog: NoticeDialog, private val announcementParams: Map<String, String>?
) : BaseBridge {

  override fun invoke(
      view: WebView?,
      jsonObject: JSONObject?,
      callback: String?,
      type: WebviewType?,
      webViewKey: String?
  ) {
    val url = jsonObject?.optString("url")
    // A missing key gives an empty url, which passes this null check and is still requested.
    if (noticeDialog.isShowing && url != null) {
      ComboNetClient.default().requestUrl(url).withRequestConfig {
        announcementParams?.forEach { headerConfig ->
          it.header("x-rpc-${headerConfig.key}", headerConfig.value)
        }
        it
      }.enqueue(object : ComboResponseCallback<Any>() {})
    } else if (!TextUtils.isEmpty(url)) {
      noticeDialog.cacheReportUrlFromH5.add(url!!)
    }
  }
}
