/*
 * Shows a picker of stored accounts for login. It reads the first account from MDKAccountManager,
 * builds a SelectLayout for it and wires buttons for login, other login methods, closing and
 * deleting. With more than one account, the right icon opens a PopupWindow whose RecyclerView uses
 * SelectAdapter. The adapter's choose and delete callbacks keep currentAccount, data, the main
 * layout and the popup in step. Deleting the shown account moves to the next first account, or to
 * another login screen when none is left, and onDestroy releases the popup and dialog.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.adapter.SelectAdapter
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.login.view.SelectLayout
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.UIStack
import com.landaren.zennorio.commonlib.view.MaxHeightRecyclerView
import com.torvinor.support.base.KibanaDataReport
import java.io.IOException

class SelectUiActivity @Throws(IOException::class) constructor(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<SelectUiPresenter>(sdkActivity) {
    /**
     * Holds the result of getAllByLoginTime(false), or null when there is no first account. Size
     * checks use data?.size ?: 0, so null counts as zero accounts.
     */
    private var data: MutableList<Account>? = null
    /**
     * Built on the first showPopupWindow call and reused after that.
     */
    private var list: RecyclerView? = null
    private var delShowDialog: TwoBottomBtnDialog? = null
    private var window: PopupWindow? = null
    var mLayout: SelectLayout? = null
    private val adapter: SelectAdapter
    /**
     * Login status is set to false before the first account is read. This initializer runs before
     * the init block, so init always sees its result. The value then changes through the adapter's
     * choose callback and compareCurrent.
     */
    var currentAccount: Account? = MDKAccountManager.also {
        it.setLoginStatus(false)}.getFirstAccount(false)

    init
    {
        val firstAccount = currentAccount
        // With no stored account the host finishes, but init still goes on to build the adapter
        // with null data, because the val adapter must be assigned on every path.
        if (firstAccount == null) {
            finish()
        } else {
            data = MDKAccountManager.getAllByLoginTime(false)
            LogUtils.d("account:$firstAccount")
            val userName = firstAccount.showName
            val loginTimeStr = firstAccount.loginNotice
            val iconUrl = firstAccount.icon
            var icon: StateListDrawable
            // Two or more accounts get the lastlogin_down images, which open the list. A single
            // account gets the input_clean images, whose tap asks to delete it.
            icon = if ((data?.size ?: 0) > 1) {
                DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/lastlogin_down_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/lastlogin_down_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
                )
            } else {
                DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                        DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
                )
            }
            val bg = Icon.getIconPath("sdk/img/m_lastlogin_bg_default.png")
            mLayout = SelectLayout(sdkActivity, userName, loginTimeStr, iconUrl, icon, bg)
            sdkActivity.setContentView(mLayout)

            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_REVEAL)
            // With one account, confirming the dialog (which == 1) deletes the first entry of data
            // and leaves through backLoginView, since no account would remain to show.
            mLayout!!.setRightClickListener({
                if ((data?.size ?: 0) > 1) {
                    showPopupWindow(firstAccount)
                } else {
                    val dialog = TwoBottomBtnDialog(sdkActivity, TwoBottomBtnDialog.OnClick { which: Int ->
                        if (which == 1) {
                            if (data.isNullOrEmpty()) {
                                return@OnClick
                            }
                            val account = data?.first()
                            if (account != null) {
                                MDKAccountManager.deleteAccount(account)
                            }
                            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_DELETE, account?.uid)
                            backLoginView()
                        }
                    })
                    dialog.show()
                }
            })
            mLayout!!.setOtherLoginListener({ otherLogin() })
            mLayout!!.setLoginListener({
                // Uses currentAccount rather than firstAccount, so an account picked in the popup
                // is the one that gets verified.
                mPresenter.startVerify(currentAccount)
            })
            mLayout!!.setCloseListener({
                MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_CLOSE)
                mSdkActivity.finish()
            })

            val window = sdkActivity.window
            val layoutParams = window.attributes
            // Moves the host window down by 43 design units, converted to pixels by
            // ScreenUtils.getDesignPx.
            layoutParams.y = ScreenUtils.getDesignPx(sdkActivity, 43f)
            sdkActivity.window.attributes = layoutParams
        }
        // SelectAdapter gets three callbacks: choose an account, delete one at a position, and
        // switch to another login method.
        adapter = SelectAdapter(sdkActivity, data, { account: Account ->
            currentAccount = account
            mLayout?.update(account)
            (window?.contentView as? SelectWindowLayout)?.update(account)
            window?.dismiss()
            MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_CHOSE, currentAccount?.uid)
        }, { position: Int, account: Account ->
            delShowDialog = TwoBottomBtnDialog(sdkActivity, TwoBottomBtnDialog.OnClick { which: Int ->
                if (which == 1) {
                    MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_DELETE, account.uid)
                    // The account is deleted from storage before it leaves the local list, so
                    // compareCurrent below reads the stored accounts without it.
                    MDKAccountManager.deleteAccount(account)
                    // A stale position can make removeAt throw. The error is reported with the
                    // position and size, and the rest of the delete flow still runs.
                    try {
                        data?.removeAt(position)
                    } catch (e: java.lang.Exception) {
                        // 记录删除异常，便于排查
                        KibanaDataReport.instance.report(mutableMapOf(
                                "error_type" to "account list delete error",
                                "position" to position,
                                "size" to data?.size
                        ))
                    }
                    // Refreshes every row. If the popup was never opened, list is null and nothing
                    // happens.
                    list?.adapter?.notifyDataSetChanged()
                    compareCurrent(account)
                    // When one account is left, the popup closes and the clean icon returns, so
                    // the next right tap takes the single-account delete branch. For example, with
                    // three accounts, one delete leaves two and the icon stays; a second leaves
                    // one and the icon changes.
                    if ((data?.size ?: 0) == 1) {
                        window?.dismiss()
                        mLayout?.let {
                            val ds = DrawableUtils.newClickedDrawable(
                                    DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_default.png"), ScreenUtils.getDesignPx(sdkActivity, 32f)),
                                    DrawableUtils.getDrawable(sdkActivity, Icon.getIconPath("sdk/img/input_clean_pressed.png"), ScreenUtils.getDesignPx(sdkActivity, 32f))
                            )
                            it.changeRightIcon(ds)
                        }
                    }
                    delShowDialog?.dismiss()
                }
            })
            delShowDialog?.show()
        }, { otherLogin() })
    }

    /**
     * Chooses a fallback screen in this order: the auth view, local phone login when it is open
     * and the phone was fetched, phone login when isNormal is set, and account login otherwise.
     * The host finishes in every case.
     */
    private fun backLoginView() {
        // 如果是免密登录的界面，那么显示免密界面
        if (AuthLoginManager.hasAuthLoginView()) {
            AuthLoginManager.openAuthLoginView()
        } else if (LocalPhoneLoginManager.hasOpen() && LocalPhoneLoginManager.isGetPhoneSucceed()) {
            LocalPhoneLoginManager.backToLocalPhoneLogin()
        } else if (MDKConfig.getInstance().getInitConfig().isNormal) {
            LoginManager.getInstance().phoneLogin(null)
        } else {
            LoginManager.getInstance().accountLogin(null)
        }
        mSdkActivity.finish()
    }

    private fun compareCurrent(account: Account) {
        // Only reacts when the deleted account is the current one, compared by uid. The
        // replacement comes from MDKAccountManager, not from data.
        if (currentAccount?.uid == account.uid) {
            currentAccount = MDKAccountManager.getFirstAccount(false)
            if (currentAccount == null) {
                backLoginView()
            } else {
                (window?.contentView as? SelectWindowLayout)?.update(currentAccount)
                mLayout?.update(currentAccount)
            }
        }
    }

    private fun otherLogin() {
        MDKInternalTracker.traceAccountListLogin(MDKInternalTracker.ACCOUNT_LIST_LOGIN_OTHER)
        // Uses the same isNormal choice as the last two branches of backLoginView.
        if (MDKConfig.getInstance().getInitConfig().isNormal) {
            LoginManager.getInstance().phoneLogin(null)
            mSdkActivity.finish()
        } else {
            LoginManager.getInstance().accountLogin(null)
            mSdkActivity.finish()
        }
    }

    private fun showPopupWindow(account: Account) {
        // Returns at once if the popup is already open, so repeated taps do not reopen it.
        if (window != null && window!!.isShowing) return
        if (list == null) {
            // The list height is capped at 88 design units plus two rows of selectHeight. For
            // example, 88 design units as 88 px and a selectHeight of 100 give a 288 px cap.
            list = MaxHeightRecyclerView(sdkActivity).apply { setMMaxHeight(ScreenUtils.getDesignPx(sdkActivity, 88f) + mLayout!!.selectHeight * 2) }
            list!!.layoutManager = LinearLayoutManager(sdkActivity)
            list!!.adapter = adapter
            list!!.overScrollMode = View.OVER_SCROLL_NEVER
            list?.let {
                val decoration = DividerItemDecoration(sdkActivity, DividerItemDecoration.VERTICAL)
                // Each divider fills the width and is 2 design units tall, in the LIST_STROKE
                // color. The InsetDrawable below indents it 24 design units on each side.
                val drawable = object : GradientDrawable() {
                    init {
                        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(sdkActivity, 2f))
                        setColor(UIConfigCenter.Colors.LIST_STROKE)
                    }
                }

                decoration.setDrawable(InsetDrawable(drawable, ScreenUtils.getDesignPx(sdkActivity, 24f), 0, ScreenUtils.getDesignPx(sdkActivity, 24f), 0))
                it.addItemDecoration(decoration)
            }
        }
        if (window == null) {
            // The popup layout is built once with the account passed on the first call. Later
            // changes reach it through the update calls in the choose callback and compareCurrent.
            val popLayout = SelectWindowLayout(sdkActivity, account, list!!)
            popLayout.setClickListener({ window?.dismiss() })
            // Two pixels wider than selectWidth, with a wrapped height. Passing true makes the
            // popup focusable.
            window = PopupWindow(popLayout, mLayout!!.selectWidth + 2, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            window?.setAnimationStyle(R.style.PopWindow)
            window?.setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
        }
        // A y offset of minus selectHeight lifts the popup by that height from its usual place
        // below selectView.
        window?.showAsDropDown(mLayout!!.selectView!!, 0, -mLayout!!.selectHeight)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 多指触摸时直接拦截
        return if (ev.pointerCount > 1) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delete dialog and popup are closed and cleared before UIStack.closeSelectUi is told
        // the picker is gone.
        delShowDialog?.dismiss()
        delShowDialog = null
        window?.dismiss()
        window = null
        UIStack.closeSelectUi()
    }

    override fun getPresenter(): SelectUiPresenter {
        // Each call creates a new presenter bound to this activity.
        return SelectUiPresenter(this)
    }
}
