/*
 * Describes the popup dialog UI event under the id "Common.PopupDialog". It supplies a presenter
 * built from the event's interface id, launches AlertSelectActivity from the current activity when
 * shown, and finishes a given activity when asked to close. Each of its three methods can be
 * redirected separately, using indices 0, 1 and 2.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.AlertSelectActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CoverAlertUiEvent : BaseActivityComboUIEvent<CommonPresenter>("Common.PopupDialog") {
    companion object {
        @JvmStatic
        var redirector: RuntimeDirector? = null
    }

    override fun getLifecyclePresenter(): CommonPresenter {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(0) == true) {
            // A redirected call must return a CommonPresenter, or this cast fails.
            return runtimeDirector.invocationDispatch(0, this, emptyArray<Any?>()) as CommonPresenter
        }
        return CommonPresenter(interfaceId)
    }

    override fun show() {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(1, this, emptyArray<Any?>())
            // Returning here keeps the activity from also being launched locally.
            return
        }
        val activity = ComboApplication.getCurrentActivity()
        val targetConfig = Intent(activity, AlertSelectActivity::class.java)
        // The intent names AlertSelectActivity explicitly, and FLAG_ACTIVITY_NEW_TASK is added
        // before both go to the base class's startActivity.
        targetConfig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(activity, targetConfig)
    }

    override fun closeActivity(activity: Activity) {
        var runtimeDirector = redirector
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, arrayOf<Any?>(activity))
        } else {
            // Without a redirect, closing simply finishes the activity passed in.
            activity.finish()
        }
    }
}
