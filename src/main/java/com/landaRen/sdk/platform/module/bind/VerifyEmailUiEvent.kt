/*
 * Replaceable-UI event for the email verification page. show starts SdkActivity with a model extra
 * naming NewVerifyEmailActivity and adds the constructor's uid, token and email as extras for that
 * screen. The presenter given here is returned as the lifecycle presenter, which the page's
 * element handlers cast and call. Each override first checks the static hotfix director by index.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class VerifyEmailUiEvent(
    private val presenter: NewVerifyEmailPresenter,
    private val uid: String,
    private val token: String,
    private val email: String,
    eventName: String
) : BaseActivityComboUIEvent<NewVerifyEmailPresenter>(eventName) {
    override fun closeActivity(activity: Activity) {
        m__m?.let { rd ->
            if (rd.isRedirect(2)) {
                rd.invocationDispatch(2, this, arrayOf<Any?>(activity))
                return
            }
        }
        // Closing only finishes the given activity; redirecting index 2 lets a patch replace that.
        activity.finish()
    }

    override fun show() {
        m__m?.let { rd ->
            if (rd.isRedirect(1)) {
                rd.invocationDispatch(1, this, EmptyArgs.EMPTY)
                return
            }
        }
        val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.NewVerifyEmailActivity")
        intent.putExtra("uid", uid)
        intent.putExtra("token", token)
        intent.putExtra("email", email)
        // Only NEW_TASK is set, so unlike the guest-bind event, no activities above an existing
        // SdkActivity are cleared.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ComboApplication.getCurrentActivity().startActivity(intent)
    }

    /**
     * The bind and get-code button handlers cast this result to NewVerifyEmailPresenter, so a
     * patch on index 0 must return that type.
     */
    override fun getLifecyclePresenter(): NewVerifyEmailPresenter {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                return rd.invocationDispatch(0, this, EmptyArgs.EMPTY) as NewVerifyEmailPresenter }
        }
        return presenter
    }

    /**
     * Index 0 is getLifecyclePresenter, 1 is show and 2 is closeActivity; while this is null, the
     * plain bodies run.
     */
    companion object {
        // Set by the hotfix runtime to redirect calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
