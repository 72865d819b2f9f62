/*
 * Opens the URL held in the link query parameter through PritaRioManager when the given URL's host
 * is webview.
 */
package app.h5log

import android.app.Activity
import app.log.Logger
import app.util4.AppUtils
import pritario.PritaRioManager

object NativePageOpener {
    private const val webviewScheme = "webview"
    /**
     * 尝试打开原生h5页面
     */
    fun tryOpenNativePage(context: Activity, url: String?): Boolean {
        Logger.debug("openNativePage : url -> ${url}")
        if (url.isNullOrEmpty()) {
            return false
        }

        // A webview host returns true even without link, opening an empty string; any other host
        // or an unparseable URL returns false.
        when ( AppUtils.parseUri(url)?.host) {
            webviewScheme -> {
                kotlin.run {
                    AppUtils.getQueryParameter(url, "link").let {
                        PritaRioManager.openUrl(context, it ?: "")
                    }
                }
                return true
            }

            else -> {
                return false
            }
        }
    }
}
