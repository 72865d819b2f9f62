/*
 * Implements RouterService by mapping a URL string to a native screen, a web page or a refusal,
 * and returns whether it acted. If debugEnabled in SettingsKeys.ENV is false, the URL is kept as
 * customUrl, netstatEnabled is turned on and SplashActivity starts, so no route is taken. Web URLs
 * accepted by WebBridge.isHttpUrl go straight to PritaRioManager. Any other URL is parsed and its
 * host chooses a branch from the companion constants, with login and test-mode checks gating most
 * branches. A host that matches no branch produces a localized toast and false.
 */
package router

import android.app.Activity
import app.bridge2.WebBridge
import app.abtest.AnnouncementManager
import app.h5log.LoginManager2
import app.language.LocaleManager
import app.log.Logger
import app.ui2.SettingsKeys
import app.util4.AppUtils
import pritario.PritaRioManager
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.router.RouterService
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.zennorio.ui.SplashActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import service.registry.ServiceRegistry

class RouterServiceImpl : RouterService {
    /**
     * @param context Activity
     * @param url String url 的具体参数
     */
    override fun openNativePage(context: Activity, url: String?): Boolean {
        // If m__m holds a director whose isRedirect is true for this method, its
        // invocationDispatch answer is returned and the routing below is skipped.
        if(m__m?.isRedirect("4f81a197", 0) == true)
            return m__m!!.invocationDispatch("4f81a197", 0, this, context, url) as Boolean
        Logger.debug("openNativePage : url -> $url")
        val settingsKeys = SettingsKeys.ENV
        // In this case the method returns false even though SplashActivity has been started, so a
        // false result does not mean nothing happened.
        if (!settingsKeys.debugEnabled) {
            settingsKeys.customUrl = url
            settingsKeys.netstatEnabled = true
            SplashActivity.start(context)
            return false
        }
        // Null or empty input is refused silently, with no toast.
        if (url.isNullOrEmpty()) {
            return false
        }
        if (WebBridge.isHttpUrl(url)) {
            PritaRioManager.openUrl(context, url)
            return true
        }
        // A null result from parseUri leaves uri?.host null, which matches no branch and leads to
        // the toast at the end.
        val uri = AppUtils.parseUri(url)
        when (uri?.host) {
            homePage -> {
                // Test mode blocks the home screen; login is not required for this branch.
                if (settingsKeys.testMode) {
                    return false
                }
                MiHoYoCloudMainActivity.start(context)
                return true
            }
            // Launch needs test mode off and a logged-in user before Launcher.launch runs with its
            // fixed arguments.
            launchPage -> {
                if (settingsKeys.testMode) {
                    return false
                }
                if (!LoginManager2.isLoggedIn()) {
                    return false
                }
                Launcher.launch(context, "hk4e_cn", false, 3, 700L)
                return true
            }
            // Accepted as handled without doing anything.
            enqueuePage -> {
                // 排队

                return true
            }
            payPage -> {
                if (!LoginManager2.isLoggedIn()) {
                    return false
                }
                // Parses tab as an integer: tab=1 gives 1; an absent or non-numeric value gives 0,
                // since any exception from toInt is caught.
                val tab = try {
                    uri?.getQueryParameter("tab")?.toInt() ?: 0
                } catch (e: Exception) {
                    0
                }
                // The tab index is stored on PayService before the service is looked up, so the
                // pay call can see it.
                PayService.tabIndex = tab
                // loadFirst may find no PayService; the safe call then does nothing, and the
                // branch still returns true.
                ServiceRegistry.loadFirst(PayService::class.java)?.pay(context = context, source = TrackPlayerRecharge.Source.Schema)
                return true
            }
            noticePage -> {
                if (!LoginManager2.isLoggedIn()) {
                    return false
                }
                AnnouncementManager.showAnnouncement(context)
                return true
            }
            feedbackPage -> {
                if (!LoginManager2.isLoggedIn()) {
                    return false
                }
                // The feedback page address comes from CloudConfig.feedbackUrl, not from the
                // incoming URL.
                PritaRioManager.openUrl(context, CloudConfig.feedbackUrl)
                return true
            }
            webviewPage -> {
                if (!LoginManager2.isLoggedIn()) {
                    return false
                }
                // The link query value is opened as given; if it is absent or the lookup throws,
                // the empty string makes the branch return false.
                val link = try {
                    uri?.getQueryParameter("link") ?: ""
                } catch (e: Exception) {
                    ""
                }
                if (link.isEmpty()) {
                    return false
                }
                PritaRioManager.openUrl(context, link)
                return true
            }
        }
        // Any host outside the constants below, or a null host, shows this message and returns
        // false.
        AppUtils.showToast(LocaleManager.getText("router_function_not_supported"))
        return false
    }

    companion object {
    /**
     * Host names matched exactly against uri.host by the when in openNativePage.
     */
    const val homePage = "home"
    const val launchPage = "launch"
    const val enqueuePage = "enqueue"
    const val payPage = "pay"
    const val noticePage = "notice"
    const val feedbackPage = "feedback"
    const val webviewPage = "webview"
//runtime stub

     @JvmField var m__m: RuntimeDirector? = null
     
    }
}
