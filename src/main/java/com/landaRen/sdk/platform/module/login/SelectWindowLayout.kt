package com.landaRen.sdk.platform.module.login

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * The drop-down of the saved-account list: the picked account on top, where the list's select
 * view was, and the list of saved accounts below it. A tap on the top row closes it.
 */
class SelectWindowLayout(context: Context, account: Account, list: RecyclerView) : LinearLayout(context) {
    private val selectView: SelectView

    init {
        orientation = VERTICAL
        val upIcon = DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/lastlogin_up_default.png"), ScreenUtils.getDesignPx(context, 32f)),
            DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/img/lastlogin_up_pressed.png"), ScreenUtils.getDesignPx(context, 32f))
        )
        selectView = SelectView(context, account.showName, account.loginNotice, account.icon, upIcon,
            Icon.getIconPath("sdk/img/m_lastlogin_bg_default.png"))
        addView(selectView)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun update(account: Account?) {
        selectView.setContent(account?.showName ?: "", account?.loginNotice ?: "", account?.icon ?: "")
    }

    fun setClickListener(listener: () -> Unit) {
        selectView.setOnClickListener { listener() }
        selectView.setRightClickListener(listener)
    }
}
