/*
 * A clickable span that opens the current user agreement URL from the ua module, or shows a
 * network error toast when no URL is available. The empty updateDrawState keeps the paint's
 * existing look without ClickableSpan's default underline.
 */
package com.landaren.gamecloud.pay.view

import app.util.ActivityUtils
import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import pritario.PritaRioManager
import com.landaren.combo.MHYCombo
import app.build.BuildConfig
import app.language.LocaleManager
import app.util4.AppUtils.showToast

/**
* <h1>用户协议超链接</h1>
* **/
class UserAgreementSpan(private val
    context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {
        val interlview = MHYCombo.uaModule()
        val url = interlview?.getCurrentUserAgreementUrl()
        // The safe call makes url null when the module is missing, so this one check covers both
        // that case and an empty URL.
        if (url.isNullOrBlank()) {
            showToast(LocaleManager.format("net_work_error2"))
        } else {
            PritaRioManager.openUrl(
                ActivityUtils.getActivity(widget),
                url,
                if (BuildConfig.isOversea) { "" } else{ "zh-CN" }
                )
        }
    }

    /**
     * Skipping super leaves out the default link colour and underline.
     */
    override fun updateDrawState(ds: TextPaint) {
        // 去掉下划线
    }
}
