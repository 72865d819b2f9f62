/*
 * Builds a login chooser panel that shows the last used account, an enter-game button and a
 * switch-account link. The five display values passed to SimpleLayout are read back as exts[0..4]
 * in getContentView, in the same order, where the SelectView and buttons are created. Click
 * handlers call the stored lambdas at click time, so the set*Listener methods can run before or
 * after the view is built. selectWidth, selectHeight, changeRightIcon, setRightClickListener and
 * update all work on the SelectView, so they depend on getContentView having run first. Each
 * public member can be taken over by runtimeDirector under its own index.
 */
package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * By default rightIcon is made by DrawableUtils.newClickedDrawable from a default image and a
 * pressed image, each sized to 32 design px.
 */
class SelectLayout(
    context: Context, private val account: String,
    private val lastLoginTime: String,
    private val icon: String,
    private val rightIcon: Drawable = DrawableUtils.newClickedDrawable(
        DrawableUtils.getDrawable(
            context,
            Icon.getIconPath("sdk/img/lastlogin_down_default.png"), ScreenUtils.getDesignPx(context, 32f)
        ),
        DrawableUtils.getDrawable(
            context,
            Icon.getIconPath("sdk/img/lastlogin_down_pressed.png"), ScreenUtils.getDesignPx(context, 32f)
        )
    ),
    private val contentViewBg: String = Icon.getIconPath(Icon.BG_ACCOUNT_LIST),
) : SimpleLayout(
    context, false, -2, ScreenUtils.getDesignPx(context, 530f), account, lastLoginTime,
    icon, rightIcon, contentViewBg
) {

    /**
     * Assigned only in getContentView; it stays null until then.
     */
    var selectView: SelectView? = null

    /**
     * These callbacks default to no-ops, so clicking before a listener is set does nothing rather
     * than failing.
     */
    var otherUnit: () -> Unit = {}

    var login: () -> Unit = {}

    var closeAction: () -> Unit = {}

    /**
     * The !! throws NullPointerException if this is read before getContentView has built
     * selectView; an Android View also reports 0 until it has been laid out.
     */
    val selectWidth: Int
        get() = if (runtimeDirector?.isRedirect(14) == true) {
            runtimeDirector?.invocationDispatch(14, this, emptyArray<Any>()) as Int
        } else {
            selectView!!.width
        }

    /**
     * Same precondition as selectWidth: selectView must exist, and the value is 0 before layout.
     */
    val selectHeight: Int
        get() = if (runtimeDirector?.isRedirect(15) == true) {
            runtimeDirector?.invocationDispatch(15, this, emptyArray<Any>()) as Int
        } else {
            selectView!!.height
        }

    /**
     * Does nothing if selectView has not been built yet.
     */
    fun changeRightIcon(icon: Drawable) {
        if (runtimeDirector?.isRedirect(9) == true) {
            runtimeDirector?.invocationDispatch(9, this, arrayOf<Any?>(icon))
        } else {
            selectView?.changeRightIcon(icon)
        }
    }

    /**
     * exts must hold at least five values of the types cast below, or the indexing or casts throw.
     */
    override fun getContentView(vararg exts: Any?): View {
        if (runtimeDirector?.isRedirect(8) == true) {
            return runtimeDirector?.invocationDispatch(
                8,
                this,
                arrayOf<Any?>(exts)
            ) as View
        } else {
            val context = context
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL
            // -1 is MATCH_PARENT, so the column fills its parent, and the top margin offsets it by
            // 4 scaled px.
            val layoutParams = LinearLayout.LayoutParams(-1, -1)
            layoutParams.topMargin = getPx(4)
            linearLayout.layoutParams = layoutParams

            val account = exts[0] as String
            val lastLoginTime = exts[1] as String
            val icon = exts[2] as String
            val rightIcon = exts[3] as Drawable
            val contentViewBg = exts[4] as String

            val selectView = SelectView(
                context, account, lastLoginTime, icon, rightIcon,
                contentViewBg, false
            )
            // Kept in the field so the accessors and listener setters can reach the same instance.
            this.selectView = selectView
            linearLayout.addView(selectView)
            val threeButton: Button = MainStyleButton(context)
            // The button spans the full width and is 80 design px tall.
            val buttonParams = LinearLayout.LayoutParams(
                -1, ScreenUtils.getDesignPx(
                    context,
                    80f
                )
            )
            buttonParams.topMargin = getPx(40)
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL

            // Reads the login property when clicked, so a later setLoginListener still takes
            // effect.
            threeButton.setOnClickListener {
                login.invoke()
            }
            threeButton.layoutParams = buttonParams
            threeButton.text = MDKTools.getString("enter_game")
            linearLayout.addView(threeButton)

            val united = TextView(context)
            val unitedParams = LinearLayout.LayoutParams(-2, -2)
            unitedParams.topMargin = getPx(24)
            united.layoutParams = unitedParams
            // Gravity is set after the params are assigned; it still applies because the same
            // params object is changed before addView.
            unitedParams.gravity = Gravity.CENTER_HORIZONTAL
            united.text = MDKTools.getString("another_account")
            united.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            united.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            united.setOnClickListener {
                otherUnit()
            }
            linearLayout.addView(united)

            // Routes the superclass close control to closeAction, which is also resolved at click
            // time.
            setCloseOnClickListener {
                closeAction()
            }


            return linearLayout
        }

    }


    /**
     * Does nothing if called before getContentView. The listener always receives selectView, not
     * the view that dispatched the click.
     */
    fun setRightClickListener(listener: (View) -> Unit) {
        if (runtimeDirector?.isRedirect(10) == true) {
            runtimeDirector?.invocationDispatch(10, this, arrayOf<Any?>(listener))
        } else {
            selectView?.run {
                setRightClickListener() {
                    listener(this@SelectLayout.selectView!!)
                }
            }
        }
    }

    /**
     * These setters only replace the stored lambda, so no view has to exist yet.
     */
    fun setOtherLoginListener(listener: () -> Unit) {
        if (runtimeDirector?.isRedirect(11) == true) {
            runtimeDirector?.invocationDispatch(11, this, arrayOf<Any?>(listener))
        } else {
            otherUnit = listener
        }
    }

    fun setLoginListener(listener: () -> Unit) {
        if (runtimeDirector?.isRedirect(12) == true) {
            runtimeDirector?.invocationDispatch(12, this, arrayOf<Any?>(listener))
        } else {
            login = listener
        }
    }

    fun setCloseListener(listener: () -> Unit) {
        if (runtimeDirector?.isRedirect(13) == true) {
            runtimeDirector?.invocationDispatch(13, this, arrayOf<Any?>(listener))
        } else {
            closeAction = listener
        }
    }

    /**
     * A null account, or any null field in it, shows as an empty string; for example, an account
     * with showName "A" and no loginNotice gives setContent("A", "", its icon).
     */
    fun update(account: Account?) {
        if (runtimeDirector?.isRedirect(16) == true) {
            runtimeDirector?.invocationDispatch(16, this, arrayOf<Any?>(account))
        } else {
            selectView?.run {
                setContent(
                    account?.showName ?: "",
                    account?.loginNotice ?: "",
                    account?.icon ?: ""
                )
            }
        }
    }

    companion object {
        // Hotfix dispatcher; when set, redirected calls are handled by a patch
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
