package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.torvinor.support.base.UIConfigCenter

/**
 * The email bind page's look (type 2: one password, type 3: two; login: log in to the email
 * account rather than register it): the card of SimpleLayout with the page's notice.
 */
class BindEmailLayout(context: Context, type: Int, login: Boolean, isFromWebTips: Boolean) :
    SimpleLayout(context, isFromWebTips, type, login) {

    private lateinit var notice: TextView

    override fun getContentView(vararg exts: Any): View {
        notice = TextView(context)
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        notice.setTextColor(UIConfigCenter.Colors.BODY_TEXT)
        return notice
    }

    fun setNoticeText(text: String?) {
        notice.text = text
    }
}
