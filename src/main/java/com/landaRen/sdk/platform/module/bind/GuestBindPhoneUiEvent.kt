/*
 * Drives a replaceable-UI event for the guest phone-binding page. show launches SdkActivity with a
 * model extra naming NewGuestBindPhoneActivity. The presenter given to the constructor is handed
 * back as the lifecycle presenter and also receives the bind action. Overridden methods can be
 * taken over by the static hotfix director by index.
 */
package com.landaRen.sdk.platform.module.bind

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.SdkActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

open class GuestBindPhoneUiEvent(
    private val presenter: NewGuestBindPhonePresenter,
    eventName: String
) : BaseActivityComboUIEvent<NewGuestBindPhonePresenter>(eventName) {
    /**
     * Closing only finishes the given activity; redirecting index 2 lets a patch replace that.
     */
    override fun closeActivity(activity: Activity) {
        m__m?.let { rd ->
            if (rd.isRedirect(2)) {
                rd.invocationDispatch(2, this, arrayOf<Any?>(activity))
                return
            }
        }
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
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity")
        // Unlike the email-verify event, CLEAR_TOP is added, so if an SdkActivity is already in
        // the task, the activities above it are closed.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        ComboApplication.getCurrentActivity().startActivity(intent)
    }

    /** The page's bind button: a phone login with the code, then the guest bind. */
    fun bindPhone(phone: String, captcha: String) = presenter.login(phone, captcha)

    /**
     * A redirected index 0 result is cast, so a patch must return a NewGuestBindPhonePresenter.
     */
    override fun getLifecyclePresenter(): NewGuestBindPhonePresenter {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                return rd.invocationDispatch(0, this, EmptyArgs.EMPTY) as NewGuestBindPhonePresenter }
        }
        return presenter
    }

    /**
     * Index 0 is getLifecyclePresenter, 1 is show and 2 is closeActivity; bindPhone does not
     * consult it.
     */
    companion object {
        // Set by the hotfix runtime to redirect calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
