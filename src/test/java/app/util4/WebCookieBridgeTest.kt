/*
 * Checks WebCookieBridge.checkAccess for a page asking from JavaScript. A page off the game hosts
 * gets a 403 answer, plain HTTP is refused, a logged-out page gets -100, and a logged-in HTTPS
 * page on a game host passes with nothing sent back. Page records each script instead of running
 * it, so the answer sent to the page can be compared.
 */
package app.util4

import android.app.Activity
import android.view.View
import android.webkit.ValueCallback
import app.h5log.LoginManager2
import app.webview.WebViewTarget
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WebCookieBridgeTest {

    /** A page shown in an activity, as a web view in the app is. */
    private class Page(private val pageUrl: String) : WebViewTarget {
        val scripts = mutableListOf<String>()
        /**
         * The view is set as a started activity's content, so it sits in a window as a web view on
         * screen does.
         */
        private val view = View(RuntimeEnvironment.getApplication()).also { view ->
            Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        }
        override fun getHost(): View = view
        override fun getUrl(): String = pageUrl
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts.add(script)
        }
    }

    private fun ask(page: Page): Boolean {
        val params = JSJsonParamsBean().apply { callback = "cb" }
        val allowed = WebCookieBridge.checkAccess(page, params)
        // Idling lets any answer that checkAccess queued on the main looper reach the page before
        // the scripts are read.
        ShadowLooper.idleMainLooper()
        return allowed
    }

    @Test
    fun onlyLoggedInPagesOnTheGameHostsOverHttpsGetThrough() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())

        val foreign = Page("https://pages.other.example/event")
        assertFalse(ask(foreign))
        // The answer calls mhyWebBridge with the params' callback name and the retcode.
        assertEquals(listOf("javascript:mhyWebBridge(\"cb\",{\"retcode\":403,\"data\":{}})"), foreign.scripts)

        val plainHttp = Page("http://act.gamehost.example/event")
        assertFalse(ask(plainHttp))

        val loggedOut = Page("https://act.gamehost.example/event")
        // This page has the same scheme and host as the one that passes later; only the login
        // state differs.
        assertFalse(ask(loggedOut))
        assertEquals(listOf("javascript:mhyWebBridge(\"cb\",{\"retcode\":-100,\"data\":{}})"), loggedOut.scripts)

        LoginManager2.saveLoginInfo("open", "combo", "channel", "10001", false, 4, 1)
        val loggedIn = Page("https://act.gamehost.example/event")
        assertTrue(ask(loggedIn))
        // An allowed page gets no script back.
        assertTrue(loggedIn.scripts.isEmpty())
    }
}
