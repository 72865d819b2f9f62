/*
 * Last step of a successful login on the home page. It hides the loading text, passes the user id
 * to Astrolabe.j.l and clears the launching flag. It then refreshes the login state to logged in,
 * starts auto refresh and registers the lifecycle observer.
 */
package com.landaren.zennorio.main.page

import android.widget.TextView
import app.R
import app.event.RemindManager
import app.h5log.LoginManager2
import app.util.setGone as gone
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.zennorio.main.startup.Launcher

class FinishLoginAction(
    val loginResultConsumer: LoginResultConsumer
) : Function0<Unit> {
    override fun invoke() {
        loginResultConsumer.loginStateHandler.homePage.findViewById<TextView>(R.id.tvLoading).gone()
        
        Astrolabe.j.l(LoginManager2.getUserId())
        Launcher.clearLaunching()
        
        loginResultConsumer.loginStateHandler.homePage.initialized = false
        
        RemindManager.requestNotifications()
        loginResultConsumer.loginStateHandler.homePage.updateLoginState(true)
        
        loginResultConsumer.loginStateHandler.homePage.startAutoRefresh()
        
        loginResultConsumer.loginStateHandler.homePage.registerLifecycleObserver()
        
        // loginInProgress is cleared last, so it stays true until every step above has run.
        loginResultConsumer.loginStateHandler.homePage.loginInProgress = false
    }
}
