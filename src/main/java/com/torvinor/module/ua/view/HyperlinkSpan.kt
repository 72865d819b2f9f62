/*
 * Clickable text span that runs a lambda on tap and styles its text with a configurable color and
 * no underline.
 */
package com.torvinor.module.ua.view

import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import com.torvinor.module.ua.UserAgreementHandler
import com.landaRen.support.utils.StringUtils

class HyperlinkSpan(private val block: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        block.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        val resourceMap = UserAgreementHandler.getInstance().gameResource
        // Uses the shared handler's linkTextColor entry when non-empty; otherwise a fixed fallback
        // color applies.
        if (!TextUtils.isEmpty(resourceMap["linkTextColor"])) {
            ds.color = StringUtils.str2Hex(resourceMap["linkTextColor"]).toInt()
        } else {
            ds.color = 0xFF00C3FF.toInt()
        }
        // Overrides the underline set by the super call.
        ds.isUnderlineText = false
    }
}
