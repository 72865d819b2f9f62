/*
 * Screen event for the safe-phone binding flow. It holds the presenter, which button elements
 * fetch through getLifecyclePresenter and cast. It opens the screen by starting SdkActivity with a
 * model class name plus the uid and token extras, and closes it by finishing the activity it is
 * given. Each override first lets m__m take over through its own dispatch index: 0 for the
 * presenter, 1 for show and 2 for closeActivity.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class BindMobileUiEvent(private val presenter: NewBindSafePhonePresenter, private val uid: String, private val token: String, name: String) : BaseActivityComboUIEvent<NewBindSafePhonePresenter>(name) {

    override fun getLifecyclePresenter(): NewBindSafePhonePresenter {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(0)) {
                // The redirected result is cast to the presenter type, so a dispatcher that
                // returns anything else throws here.
                return notNullRuntimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY) as NewBindSafePhonePresenter
            }
        }
        return presenter
    }

    override fun show() {
        // 启动NewBindSafePhoneActivity
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(1)) {
                notNullRuntimeDirector.invocationDispatch(1, this, EmptyArgs.EMPTY)
                return
            }
        }
        // The current activity from ComboApplication is both the Intent's context and the
        // launcher. Show therefore depends on an activity being current at call time.
        val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
        // The model extra carries the fully qualified name of NewBindSafePhoneActivity as a plain
        // string. Renaming or moving that class without updating this string breaks the lookup.
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.NewBindSafePhoneActivity")
        intent.putExtra("uid", uid)
        intent.putExtra("token", token)
        // The assignment replaces any flags set earlier on the Intent with FLAG_ACTIVITY_NEW_TASK
        // alone.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ComboApplication.getCurrentActivity().startActivity(intent)
    }

    override fun closeActivity(activity: Activity) {
        m__m?.let { notNullRuntimeDirector ->
            if (notNullRuntimeDirector.isRedirect(2)) {
                notNullRuntimeDirector.invocationDispatch(2, this, arrayOf<Any?>(activity))
                return
            }
        }
        // Only the given activity is finished; the presenter and this event are left as they are.
        activity.finish()
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
