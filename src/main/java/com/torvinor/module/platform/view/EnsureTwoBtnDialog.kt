/*
 * A full-screen two-button confirmation dialog. The constructor builds an EnsureTwoBtnLayout and
 * forwards its left and right taps to the mutable callback fields. onCreate installs that layout
 * and applies the back-key policy chosen by canBackCancel.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.ScreenUtils

class EnsureTwoBtnDialog : AlertDialog {

    var mLayout: EnsureTwoBtnLayout
    private var canBackCancel = false

    /**
     * The layout lambdas read these fields at tap time, so callbacks assigned after construction
     * still take effect.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}
    var cancelCallback: () -> Unit = {}

    constructor(
        activity: Activity?,
        notice: String,
        leftBtn: String = PlatformTools.getString("combo_platform_cancel"),
        rightBtn: String = PlatformTools.getString("combo_platform_ensure"),
        canBackCancel: Boolean = false
    ) : super(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen) {
        mLayout = EnsureTwoBtnLayout(activity?.applicationContext, notice, leftBtn, rightBtn)
        mLayout.setLeftCallback { leftCallback.invoke() }
        mLayout.setRightCallback { rightCallback.invoke() }
        this.canBackCancel = canBackCancel
    }

    private fun getPx(interval: Int): Int {
        return ScreenUtils.getDesignPx(context, interval)
    }

    /**
     * cancelCallback runs on every back press, even when the dialog is not cancelable and super
     * leaves it open.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelCallback.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayout)
        if (canBackCancel) {
            setCancelable(true)
            // The back key closes it, but a tap outside does not.
            setCanceledOnTouchOutside(false)
        } else {
            setCancelable(false)
        }
        WindowUtils.onWindowCreate(window!!)
    }
}
