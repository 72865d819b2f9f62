/*
 * Handles a successful game login response. It tracks a login event on oversea builds, sets up the
 * SDK runtime and requests a cookie token, then refreshes wallet and user info and retries combo
 * orders. Finally it lets the user pick a region before the home tab launches. Region selection's
 * success and error both go to DelayedLaunchAction, which runs FinishLoginAction once three
 * seconds have passed since region selection began.
 */
package com.landaren.zennorio.main.page

import android.content.Context
import app.build.BuildConfig
import app.dialog.SdkHolderLocator
import app.error.ApiExceptionHandler
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.page.lifecycle.disposeOnDestroy
import app.region.ui.RegionPicker
import app.text.RuntimeConfigLoader
import app.util4.DeviceInfo4
import app.util4.AppUtils.applySchedulers
import app.util4.AppUtils.parseLongOrZero
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.GameLoginBean
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.router.CookieTokenBean
import com.landaren.zennorio.interfaces.router.WebWithAuthRouter
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import network.RetrofitClient
import io.reactivex.Observable
import service.registry.ServiceRegistry
import tracking.EventTracker
import io.reactivex.functions.Consumer
import com.landaren.zennorio.bean.BaseBean as RouterBaseBean

class LoginResultConsumer(
    val loginStateHandler: LoginStateHandler
) : Consumer<BaseBean<GameLoginBean>> {
    override fun accept(bean: BaseBean<GameLoginBean>) {
        if (BuildConfig.isOversea) {
            EventTracker.track("event_login", null)
        }
        
        // If no SDK holder service is returned, the runtime environment is simply not set.
        val sdkService: SdkHolderService? = SdkHolderLocator.getService()
        sdkService?.setSdkRuntimeEnvironment(
            0,
            RuntimeConfigLoader.getRuntimeConfig().appEnv.env.toString(),
            LoginManager2.getUserId(),
            DeviceInfo4.getDeviceId(loginStateHandler.homePage.context)
        )
        
        // Oversea builds POST the user id, converted to a Long by parseLongOrZero, together with
        // the channel token; other builds fetch the token with the string user id.
        val postCookieTok: Observable<RouterBaseBean<CookieTokenBean>> =
            if (BuildConfig.isOversea) {
                RetrofitClient.getService(WebWithAuthRouter.AuthServer::class.java)
                    .postCookieToken(
                        WebWithAuthRouter.AuthServer.PostCookieTokenRequest(
                            parseLongOrZero(LoginManager2.getUserId()),
                            LoginManager2.getChannelToken()
                        )
                    )
            } else {
                RetrofitClient.getService(WebWithAuthRouter.AuthServer::class.java)
                    .fetchCookieToken(LoginManager2.getUserId(), LoginManager2.getChannelToken())
            }

        // The request runs asynchronously: errors go to ApiExceptionHandler with a message
        // callback that does nothing, and the rest of this method does not wait for the token.
        postCookieTok.apply {
            applySchedulers(this)
                .subscribe(
                    CookieTokenSaver,
                    ApiExceptionHandler(
                        false,
                        false,
                        NoopMessageHandler
                    )
                ).apply {
                    // The subscription is disposed when the home page activity is destroyed.
                    disposeOnDestroy(loginStateHandler.homePage.activity)
                }
        }
        
        // ready is set to false first, so runOrQueue sees the wallet data as not ready when
        // loginAction is handed to it.
        WalletDataCenter.ready = false
        WalletDataCenter.runOrQueue(
            loginStateHandler.homePage.loginAction
        )
        loginStateHandler.homePage.refreshWalletInfo()
        
        loginStateHandler.homePage.adjustUserInfoScale()
        
        val comboCompact = ServiceRegistry.loadFirst<ComboCompact>(
            ComboCompact::class.java
        )
        // If loadFirst returns null, no order retry happens.
        comboCompact?.retryOrder()
        
        // DelayedLaunchAction measures its three-second minimum from this timestamp, taken just
        // before region selection starts.
        val tsBeforeAreaInit = System.currentTimeMillis()
        val launchHomeTab = FinishLoginAction(this)
        
        val continueLaunch = DelayedLaunchAction(
            this,
            tsBeforeAreaInit,
            launchHomeTab
        )
        
        val context: Context = loginStateHandler.homePage.context

        // Both outcomes lead to continueLaunch, so the home tab launches whether region selection
        // succeeds or fails.
        RegionPicker.selectRegion(
            context = context,
            beforePopDialog = HideLoadingAction(this),
            onConfirmed = ContinueLaunchOnSuccess(continueLaunch),
            onError = ContinueLaunchOnError(continueLaunch)
        )
    }
}
