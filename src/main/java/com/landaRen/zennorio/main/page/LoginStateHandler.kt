/*
 * Reacts to a login state code for the home page. Code 0 shows the loading text and starts the
 * game login request; its result goes to LoginResultConsumer and its failure to LogoutAction. Any
 * other code clears login data, logs out of the account module and marks the page as initialized
 * and logged out. invoke lets the handler be passed as an (Int, String, Int) function.
 */
package com.landaren.zennorio.main.page

import android.widget.TextView
import app.R
import app.cloud.ApiErrorHandler
import app.h5log.LoginManager2
import app.page.lifecycle.disposeOnDestroy
import app.util4.AppUtils.applySchedulers
import app.util.show as visible
import com.landaren.combo.MHYCombo

class LoginStateHandler(val homePage: MainGameHomePage) : (Int, String, Int) -> Unit {
    fun handleLoginState(showLogoutCode: Int, msg: String, playTime: Int) {
        if (showLogoutCode == 0) {
            // tvLoading stays visible until HideLoadingAction, FinishLoginAction or LogoutAction
            // hides it.
            homePage.findViewById<TextView>(R.id.tvLoading).visible()
            
            applySchedulers(homePage.loginModel.getGameLogin())
                .subscribe(
                    LoginResultConsumer(this@LoginStateHandler),
                    ApiErrorHandler(
                        true,
                        false,
                        LogoutAction(this@LoginStateHandler)
                    )
                )?.apply {
                    // The login subscription is disposed when the home page activity is destroyed.
                    disposeOnDestroy(homePage.activity)
                }
        } else {
            LoginManager2.clearLoginData()
            MHYCombo.accountModule()?.logoutWithoutConfirm(LogoutCallback2())
            // Only codes 3 and 9, and code 2 with playTime -108, show the login button; every
            // other code leaves it unchanged.
            when (showLogoutCode) {
                3, 9 -> {
                    homePage.findViewById<TextView>(R.id.btnLogin).visible()
                }
                
                2 -> {
                    if (playTime == -108) { // 特定码-108进行特殊化处理
                        homePage.findViewById<TextView>(R.id.btnLogin).visible()
                    }
                }
            }
            
            // 初始化完毕
            homePage.initialized = true
            
            // 刷新登录或退出登录状态
            homePage.updateLoginState(false)
            
            // loginInProgress is cleared only after the page state has been updated.
            homePage.loginInProgress = false
        }
    }

    override fun invoke(showLogoutCode: Int, msg: String, playTime: Int) {
        handleLoginState(showLogoutCode, msg, playTime)
    }
}
