/*
 * Shows the agreement layout in an AlertDialog and tracks the dialog last shown in a static
 * currentDialog reference. show closes any earlier dialog, records this one and subscribes to the
 * launch close event; dismiss unsubscribes and clears the reference. Layout button clicks, the
 * back key and outside close events all go to the same listener, which decides whether to dismiss.
 */
package com.landaren.combo.ugc

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import com.torvinor.framework.module.launch.LaunchCloseEventManager
import com.torvinor.support.base.utils.WindowUtils

internal class UgcAgreementDialog(context: Context, private val listener: UgcAgreementDialogLayout.OnButtonClickListener) : AlertDialog(context) {

    /**
     * Forwards an outside close event only while this dialog is showing, so a stale subscription
     * does nothing.
     */
    private val ugcCloseEventListener: () -> Unit = {
      if (isShowing) {
          listener.onCloseFromOuter()
      }
    }

    private val mLayout =
        UgcAgreementDialogLayout(context, object : UgcAgreementDialogLayout.OnButtonClickListener {
            override fun onAcceptClick() {
                listener.onAcceptClick()
            }

            override fun onRejectClick() {
                listener.onRejectClick()
            }

            override fun onCloseFromOuter() {
                listener.onCloseFromOuter()
            }
        })

    companion object {

        private var currentDialog: UgcAgreementDialog? = null

        fun dismissCurrentDialog(){
            if (currentDialog?.isShowing == true) {
                currentDialog?.dismiss()
            }
            currentDialog = null
        }

        val currentDialogWindow: Window?
            get() = currentDialog?.window

    }

    override fun dismiss() {
        LaunchCloseEventManager.unsubscribeCloseEvent(ugcCloseEventListener)
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        currentDialog = null
    }

    override fun show() {
        dismissCurrentDialog()
        currentDialog = this
        LaunchCloseEventManager.subscribeCloseEvent(ugcCloseEventListener)
        super.show()
    }

    override fun onBackPressed() {
        // Back counts as a rejection and does not call super, so the back key by itself never
        // cancels the dialog.
        listener.onRejectClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window: Window? = window
        setContentView(mLayout)
        WindowUtils.onWindowCreate(window!!)
        setCancelable(true) // 设置 dialog是否可取消。
        setCanceledOnTouchOutside(false) // 是否可以通过点击屏幕外部来取消dialog。
        mLayout.isFocusable = true
        mLayout.isFocusableInTouchMode = true
        // Focus lets the layout receive key events directly.
        mLayout.requestFocus()
    }
}
