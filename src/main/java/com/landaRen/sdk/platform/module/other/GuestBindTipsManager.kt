/*
 * Shows an alert that either asks a guest to bind an account or, when isBindTips is false, shows a
 * single-button notice. show registers an activity-backed UI event under "Common.Alert" that opens
 * AlertActivity and supplies a GuestBindTipsPresenter. It then gives CommonUIManager the text,
 * button label and an action object whose callbacks start guest login through that presenter or
 * close the alert through destroy. Each method first asks its m__m RuntimeDirector whether its
 * index is redirected, and if so hands the call to invocationDispatch instead. Callers reach the
 * single instance through companion instance, which is read from GuestBindTipsHolder.holder.
 */
package com.landaRen.sdk.platform.module.other

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.AlertActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * 访客提示账号绑定提示管理
 */
class GuestBindTipsManager private constructor() {
    /**
     * Closes whatever interface is open under "Common.Alert". The alert callbacks call it for
     * close, for back and for confirm in the non-bind case.
     */
    fun destroy() {
        val director = m__m
        // If a director is set and reports index 1 as redirected, the whole call goes to
        // invocationDispatch and the local close never runs. The same check, with each method's
        // own index, guards every method below.
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, arrayOf<Any?>())
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }

    /**
     * isBindTips 区分是：账号绑定提示、体验卡到账提示
     */
    fun show(isBindTips: Boolean, message: String?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            // The arguments are passed in declaration order, isBindTips then message, so a
            // dispatched handler sees them at positions 0 and 1.
            director.invocationDispatch(
                0, this, arrayOf<Any?>(
                    isBindTips, message
                )
            )
            return
        }
        // A new event object is built on every show call. iAlertAction captures this same object,
        // so a bind confirm reaches the presenter built from it.
        val baseActivityComboUIEvent: BaseActivityComboUIEvent<GuestBindTipsPresenter> =
            object : BaseActivityComboUIEvent<GuestBindTipsPresenter>("Common.Alert") {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun show() {
                    val eventDirector = m__m
                    if (eventDirector != null && eventDirector.isRedirect(1)) {
                        eventDirector.invocationDispatch(1, this, arrayOf<Any?>())
                        return
                    }
                    val activity = ComboApplication.getCurrentActivity()
                    val intent = Intent(
                        activity,
                        AlertActivity::class.java
                    )
                    // NEW_TASK lets the start work when the context is not an activity task.
                    // CLEAR_TOP reuses an AlertActivity already in the task and clears the
                    // activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(activity, intent)
                }

                override fun closeActivity(activity: Activity) {
                    val eventDirector = m__m
                    if (eventDirector != null && eventDirector.isRedirect(2)) {
                        eventDirector.invocationDispatch(
                            2,
                            this,
                            arrayOf<Any?>(activity)
                        )
                        return
                    }
                    activity.finish()
                }

                override fun getLifecyclePresenter(): GuestBindTipsPresenter {
                    val eventDirector = m__m
                    if (eventDirector != null && eventDirector.isRedirect(0)) {
                        return eventDirector.invocationDispatch(
                            0,
                            this,
                            arrayOf<Any?>()
                        ) as GuestBindTipsPresenter
                    }
                    // Unless redirected, each call builds a fresh presenter from this event's
                    // interfaceId, so the presenter's close() targets the same interface.
                    return GuestBindTipsPresenter(interfaceId)
                }
            }
        ReplaceableUIManager.registerDefaultInterfaceImpl(baseActivityComboUIEvent)
        val iAlertAction =
            object : CommonUIManager.IAlertAction {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun onConfirmButtonClick(json: JSONObject?, callback: INormalCallback?) {
                    val actionDirector = m__m
                    if (actionDirector != null && actionDirector.isRedirect(1)) {
                        actionDirector.invocationDispatch(
                            1,
                            this,
                            arrayOf<Any?>(json, callback)
                        )
                        return
                    }
                    // In bind mode confirm does not close the alert itself. The presenter closes
                    // it once the login request completes or succeeds.
                    if (isBindTips) {
                        baseActivityComboUIEvent.getLifecyclePresenter().guestLogin()
                    } else {
                        destroy()
                    }
                }

                override fun onCloseButtonClick(json: JSONObject?, callback: INormalCallback?) {
                    val actionDirector = m__m
                    if (actionDirector != null && actionDirector.isRedirect(0)) {
                        actionDirector.invocationDispatch(0, this, arrayOf<Any?>(json, callback))
                        return
                    }
                    // Only the bind tip records the dismissal. Back press at 131 closes without
                    // writing any status.
                    if (isBindTips) {
                        // 绑定提示时，点击关闭给做全局记录。
                        MDKAccountManager.setLoginStatus(false)
                    }
                    destroy()
                }

                override fun onBackPressed() {
                    val actionDirector = m__m
                    if (actionDirector != null && actionDirector.isRedirect(2)) {
                        actionDirector.invocationDispatch(2, this, arrayOf<Any?>())
                        return
                    }
                    destroy()
                }
            }
        val tipsMessage: String
        val buttonContent: String
        // The string keys pair up by mode: bind mode uses tips_bind_account with fast_game, and
        // the other mode uses tips_exprience_full with tips_ok.
        if (isBindTips) {
            tipsMessage = MDKTools.getString("tips_bind_account")
            buttonContent = MDKTools.getString("fast_game")
        } else {
            tipsMessage = MDKTools.getString("tips_exprience_full")
            buttonContent = MDKTools.getString("tips_ok")
        }
        // A null or empty message falls back to the default text. For example, show(false, "")
        // displays the tips_exprience_full string, while a non-empty message replaces the body
        // text and the button label still follows the mode.
        CommonUIManager.showAlertUI(
            if (TextUtils.isEmpty(message)) tipsMessage else message!!,
            buttonContent,
            isBindTips,
            iAlertAction
        )
    }

    object GuestBindTipsHolder {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * The holder is created eagerly when the object initialises. Its getter can be redirected
         * at index 0 to return a different manager.
         */
        val holder: GuestBindTipsManager = GuestBindTipsManager()
            get() {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    return director.invocationDispatch(0, this, arrayOf<Any?>()) as GuestBindTipsManager
                }
                return field
            }

    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * The initializer reads GuestBindTipsHolder.holder once, and the result is stored in the
         * field. After that, this getter returns the stored value unless its own director
         * redirects index 0.
         */
        val instance: GuestBindTipsManager = GuestBindTipsHolder.holder
            get() {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    return director.invocationDispatch(0, this, arrayOf<Any?>()) as GuestBindTipsManager
                }
                return field
            }
    }
}
