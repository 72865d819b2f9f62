/*
 * Handles the real-name screen's ActionListener events for a NewModifyRealNameActivity. Back opens
 * a two-button confirmation dialog whose left button finishes the activity. Every handler,
 * including those on the dialog's listener, first asks a RuntimeDirector m__m whether to redirect
 * the call and returns early if it does.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * Holds the activity so the dialog can be attached to its sdkActivity and the activity can be
 * finished.
 */
internal class NewModifyRealNameActivityListener(private val activity: NewModifyRealNameActivity) :
        ModifyRealNameLayout.ActionListener {

    override fun onBack() {
        // Comparing with true treats a null director the same as "not redirected".
        if (m__m?.isRedirect(ON_BACK) == true) {
            m__m?.invocationDispatch(ON_BACK, this, EmptyArgs.EMPTY)
            return
        }
        // The message fills the "realname_close_notice" template with the "login" string through
        // safeFormat. The left button is "ensure_back" and the right is "realname_continue".
        TwoBottomBtnDialog(activity.sdkActivity,
                object : TwoBottomBtnDialog.OnBottomClickListener {
                    var m__m: RuntimeDirector? = null

                    // Confirming the exit finishes the whole activity, not just the dialog.
                    override fun onLeftClick() {
                        if (m__m?.isRedirect(ON_LEFT_CLICK) == true) {
                            m__m?.invocationDispatch(ON_LEFT_CLICK, this, EmptyArgs.EMPTY)
                            return
                        }
                        activity.finish()
                    }

                    // Apart from a redirect, choosing to continue runs nothing in this listener.
                    override fun onRightClick() {
                        if (m__m?.isRedirect(ON_RIGHT_CLICK) == true) {
                            m__m?.invocationDispatch(ON_RIGHT_CLICK, this, EmptyArgs.EMPTY)
                            return
                        }
                    }

                },
                StringUtils.safeFormat(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")),
                MDKTools.getString("ensure_back"),
                MDKTools.getString("realname_continue")).show()
    }

    override fun onClose() {
        if (m__m?.isRedirect(ON_CLOSE) == true) {
            m__m?.invocationDispatch(ON_CLOSE, this, EmptyArgs.EMPTY)
            return
        }
    }

    override fun onVerify(name: String?, identityCode: String?) {
        if (m__m?.isRedirect(ON_VERIFY) == true) {
            m__m?.invocationDispatch(ON_VERIFY, this, arrayOf<Any?>(name, identityCode))
            return
        }
    }

    /**
     * ON_VERIFY, ON_CLOSE and ON_BACK are distinct ids on this companion's m__m. ON_LEFT_CLICK and
     * ON_RIGHT_CLICK are checked against the dialog listener's own field.
     */
    companion object {
        private const val ON_VERIFY = 0
        private const val ON_BACK = 2
        private const val ON_CLOSE = 1
        private const val ON_LEFT_CLICK = 0
        private const val ON_RIGHT_CLICK = 1
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
