/*
 * Receives the outcome of a code request on the email-verify page. On success it reports an empty
 * result to the element callback, if one was given. It then finds the Login.SafePhoneEmailVerify
 * event and changes its GetCaptchaButton text to the localized re-get string through updateUI. On
 * failure nothing happens unless a patch takes over index 1.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class VerifyEmailGetCaptchaCallback(private val normalCallback: INormalCallback?) : NewVerifyEmailPresenter.IGetCaptchaCallback {
    override fun onSuccess() {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                rd.invocationDispatch(0, this, EmptyArgs.EMPTY)
                return
            }
        }
        normalCallback?.onSuccess("")

        // The event and element are looked up by name on each success, so these names must match
        // those registered with ReplaceableUIManager.
        val updateEvent = ReplaceableUIManager.getInterfaceEvent("Login.SafePhoneEmailVerify")
        val codeElement = updateEvent.elementsManager()
            .getElement("Login.SafePhoneEmailVerify.GetCaptchaButton")
        codeElement.text = MDKTools.getString("input_re_get_code")
        // updateUI takes a list, so the single changed element is wrapped in a new one-item list.
        val list = ArrayList<ComboElement>()
        list.add(codeElement)
        updateEvent.updateUI(list)
    }

    override fun onFailed() {
        m__m?.let { rd ->
            if (rd.isRedirect(1)) {
                rd.invocationDispatch(1, this, EmptyArgs.EMPTY)
                return
            }
        }
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
