/*
 * Base activity that stops creation when the app status is force-killed and otherwise runs
 * onCreateSafe, where subclasses put their setup.
 */
package com.torvinor.support.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.AppStatusManager
import com.landaRen.support.utils.Tools

open class BaseActivity : BaseLifeCyleActivity() {

    private fun validateAppStatus(savedInstanceState: Bundle?) {
        val status = AppStatusManager.getInstance().appStatus
        if (status == AppStatusManager.AppStatus.STATUS_FORCE_KILLED) {
            finish()
        } else {
            onCreateSafe(savedInstanceState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        validateAppStatus(savedInstanceState)
    }


    @SuppressLint("ClickableViewAccessibility")
    open fun onCreateSafe(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so overrides should call this
        // super method before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        WindowUtils.onWindowCreate(window)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Returning true consumes every touch that reaches the decor view after the keyboard is
        // hidden.
        window.decorView.setOnTouchListener { v, event ->
            Tools.hideKeyboard(this@BaseActivity)
            true
        }
    }

}
