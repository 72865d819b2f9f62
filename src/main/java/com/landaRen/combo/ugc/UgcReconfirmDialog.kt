/*
 * Hosts a UgcReconfirmDialogLayout in an AlertDialog and passes its close, re-read and exit
 * callbacks to the given listener. A companion field keeps one dialog on screen at a time, so
 * show() dismisses any earlier dialog before recording itself. While shown, the dialog listens for
 * LaunchCloseEventManager close events, and dismiss() stops listening.
 */
package com.landaren.combo.ugc

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle

import com.torvinor.framework.module.launch.LaunchCloseEventManager
import com.torvinor.support.base.utils.WindowUtils

internal class UgcReconfirmDialog(context: Context, private val listener: UgcReconfirmDialogLayout.OnButtonClickListener) :
    AlertDialog(context) {

    private val mLayout = UgcReconfirmDialogLayout(context, object : UgcReconfirmDialogLayout.OnButtonClickListener {
        override fun onCloseFromOuter() {
            listener.onCloseFromOuter()
        }

        override fun onReReadClick() {
            listener.onReReadClick()
        }

        override fun onExitClick() {
            listener.onExitClick()
        }

    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window

        setContentView(mLayout)

        WindowUtils.onWindowCreate(window!!)
        setCancelable(true)
        // Back press stays enabled but is overridden below to call onReReadClick instead of
        // cancelling.
        setCanceledOnTouchOutside(false)
        // 解决焦点问题
        mLayout.isFocusable = true
        mLayout.isFocusableInTouchMode = true
        mLayout.requestFocus()
    }

    override fun show() {
        dismissCurrentDialog()
        currentDialog = this
        LaunchCloseEventManager.subscribeCloseEvent(ugcCloseEventListener)
        super.show()
    }

    override fun dismiss() {
        LaunchCloseEventManager.unsubscribeCloseEvent(ugcCloseEventListener)
        // If super.dismiss throws, the error is printed and currentDialog is still cleared.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        currentDialog = null
    }

    private val ugcCloseEventListener: () -> Unit = {
        if (isShowing) {
            listener.onCloseFromOuter()
        }
    }

    override fun onBackPressed() {
        listener.onReReadClick()
    }

    companion object {
        private var currentDialog: UgcReconfirmDialog? = null
        fun dismissCurrentDialog() {
            if (currentDialog != null && currentDialog!!.isShowing) {
                currentDialog!!.dismiss()
            }
            // Also clears a recorded dialog that is no longer showing.
            currentDialog = null
        }
    }
}
