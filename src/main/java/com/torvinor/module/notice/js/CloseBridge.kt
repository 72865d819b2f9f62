/*
 * Bridge that dismisses the notice dialog whenever the web page calls it. It ignores every
 * argument, including the callback.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class CloseBridge(val noticeDialog: NoticeDialog) : BaseBridge {

  override fun invoke(
      view: WebView?,
      jsonObject: JSONObject?,
      callback: String?,
      type: WebviewType?,
      webViewKey: String?
  ) {
    noticeDialog.dismiss()
  }

}
