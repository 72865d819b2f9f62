/*
 * Handles API errors for the login flow by extending ApiExceptionHandler and passing its toast
 * flags and callback through unchanged. Error code -100 is treated as a lost login: the user is
 * logged out, shown a toast and reported to the callback, and every other code gets the base
 * handling. Both overrides defer to m__m first when it reports a redirect.
 */
package com.landaren.gamecloud.torvinor

import app.error.ApiException
import app.error.ApiExceptionHandler
import app.util4.AppUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Login status error consumer
 */
class LoginStatusErrorConsumer(private val mShowApiToast: Boolean = true,
        private val mShowBaseToast: Boolean = true,
        private val mBlock: (errorCode: Int, errorMsg: String) -> Unit = { _, _ -> }) :
    ApiExceptionHandler(mShowApiToast, mShowBaseToast, mBlock) {

    override fun onApiExceptionCall(apiException: ApiException) {

        if (LoginStatusErrorConsumer.m__m != null && LoginStatusErrorConsumer.m__m!!.isRedirect(
                "528ac072",
                0
            )
        ) {

            LoginStatusErrorConsumer.m__m!!.invocationDispatch(
                "528ac072", 0, this,
                *arrayOf<Any?>(apiException)
            )
        } else {

            // Error code -100 logs the user out instead of the default handling
            if (apiException.errorCode != -100) {
                super.onApiExceptionCall(apiException)
            } else {
                // The toast shows apiException.message, while mBlock receives errorCode, always
                // -100 on this branch, together with errorMessage.
                SdkLoginManager.instance.logoutWithoutConfirm()
                AppUtils.showToast(apiException.message)
                mBlock.invoke(apiException.errorCode, apiException.errorMessage)
            }


        }
    }

    // With no redirect the body is empty and does not call super, so errors passed here are not
    // logged by the base class.
    override fun logError(e: Throwable) {

        if (LoginStatusErrorConsumer.m__m != null && LoginStatusErrorConsumer.m__m!!.isRedirect(
                "528ac072",
                1
            )
        ) {

            LoginStatusErrorConsumer.m__m!!.invocationDispatch(
                "528ac072", 1, this,
                *arrayOf<Any?>(e)
            )
        }
    }

    companion object {
        /** Hotfix redirect hook; when set, calls are dispatched to a patch */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
