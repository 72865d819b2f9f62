/*
 * Handles uniwebview links by acting on the URI authority and returns whether the link was
 * handled. open_url starts an external ACTION_VIEW activity, load_url opens the page through
 * PritaRioManager, close closes the named web view, and cloud_goto with target=launch may start
 * the launcher. Any other link or authority returns false.
 */
package webview.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.ui2.SettingsKeys
import app.h5log.LoginCallbackStub
import app.h5log.LoginManager2
import app.log.Logger
import app.util4.EventBus
import pritario.PritaRioManager
import com.landaren.zennorio.commonlib.web.UniWebViewRouterService
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.combo.MHYCombo

/**
 * UniWebview 路由的具体实现
 */
class UniWebViewRouterImpl : UniWebViewRouterService {
    override fun handleUniWebViewUrl(
        context: Activity,
        uniWebViewUrl: String?,
        name: String
    ): Boolean {
        Logger.debug("UniWebViewRouterImpl handleUniWebViewUrl: uniWebViewUrl = $uniWebViewUrl")
        var result = false
        if (uniWebViewUrl != null && uniWebViewUrl.startsWith("uniwebview")) {
            val uri = Uri.parse(uniWebViewUrl)
            val authority = uri.authority
            if (authority != null) {
                when (authority) {
                    "open_url" -> {
                        val uniTargetUrl = uri.getQueryParameter("url")
                        if (uniTargetUrl != null) {
                            val intent = Intent().apply {
                                action = Intent.ACTION_VIEW
                                data = Uri.parse(uniTargetUrl)
                            }
                            // startActivity throws when no activity can handle the URI, so the
                            // failure is logged and reported as unhandled instead of crashing.
                            try {
                                context.startActivity(intent)
                                result = true
                            } catch (e: Exception) {
                                Logger.debug("can't open this url $uniTargetUrl")
                                result = false
                            }
                        }
                    }
                    "close" -> {
                        MHYCombo.webViewModule()?.close(name)
                        // This stays true even when webViewModule() returns null and nothing is
                        // closed.
                        result = true
                    }
                    "load_url" -> {
                        val uniTargetUrl = uri.getQueryParameter("url")
                        if (uniTargetUrl != null) {
                            PritaRioManager.openUrl(context, uniTargetUrl)
                            result = true
                        }
                    }
                    "cloud_goto" -> {
                        if (uri.getQueryParameter("target") == "launch") {
                            // In test mode the web view is closed and the login callback event is
                            // posted without launching, but the link still counts as unhandled.
                            if (SettingsKeys.ENV.testMode) {
                                MHYCombo.webViewModule()?.close(name)
                                EventBus.post(LoginCallbackStub())
                                result = false
                            } else if (LoginManager2.isLoggedIn()) {//已登录
                                // When logged in, the launcher starts first, and only then is the
                                // web view closed and the event posted.
                                Launcher.launch(context, "hk4e_cn", false, 2, 700L)
                                MHYCombo.webViewModule()?.close(name)
                                EventBus.post(LoginCallbackStub())
                                result = true
                            } else {
                                // When not logged in, nothing happens.
                                result = false
                            }
                        }
                    }
                }
            }
        }
        return result
    }
}
