/*
 * Failure handler for the game login request: it hides the loading text, clears stored login data,
 * logs out of the SDK without confirmation and clears loginInProgress. Unlike the logout path in
 * LoginStateHandler, it does not touch initialized or the login state.
 */
package com.landaren.zennorio.main.page

import android.widget.TextView
import app.R
import app.h5log.LoginManager2
import app.util.setGone as gone
import com.landaren.gamecloud.torvinor.SdkLoginManager

class LogoutAction(
    private val loginStateHandler: LoginStateHandler
) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        loginStateHandler.homePage.findViewById<TextView>(R.id.tvLoading).gone()
        
        LoginManager2.clearLoginData()
        SdkLoginManager.instance.logoutWithoutConfirm()
        loginStateHandler.homePage.loginInProgress = false
    }
}
