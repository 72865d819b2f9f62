package router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import app.ui2.SettingsKeys
import app.web.JsBridge2
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.webview.common.view.ContentWebView
import com.landaRen.sdk.webview.framework.activity.WebActivity
import com.landaren.zennorio.app.AppTour
import com.landaRen.sdk.platform.SdkActivity
import com.landaren.zennorio.main.LoginDriver
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.ui.SchemaActivity
import com.landaren.zennorio.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer
import testsupport.PlayLaunch
import android.view.View
import com.landaren.zennorio.main.startup.task.CostNoticeDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Links into the app (SchemaActivity, as a tapped cloudys:// or web link starts it) and the web
 * page such a link opens: the page reaches the app through its JS bridge and its uniwebview://
 * links, and the answers come back to the page.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()

        // The app's own web pages are on its servers' host (ApiUtils.baseUrl).
        const val PAGE = "http://localhost:${LocalServer.PORT}/web/news"
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun tapLink(link: String): Activity {
        val schema = Robolectric.buildActivity(SchemaActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(schema.isFinishing)
        return schema
    }

    private fun nextScreen(): Intent? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return shadowOf(app).nextStartedActivity
    }

    /** The screens the app has opened by itself since, until one of the given type (null when none). */
    private fun opened(type: Class<out Activity>): Intent? =
        (1..20).firstNotNullOfOrNull { nextScreen()?.takeIf { it.component?.className == type.name } }

    private fun drainOpened() {
        while (nextScreen() != null) Unit
    }

    /** The app from a link tapped before it runs: the start, then the page the link names. */
    private fun startFromLink(link: String): List<AppTour.Screen> {
        // A process start: the main screen is not up yet.
        SettingsKeys.ENV.debugEnabled = false
        tapLink(link)
        assertEquals(SplashActivity::class.java.name, nextScreen()?.component?.className)
        // The main screen opens the login page and the linked page.
        val screens = AppTour.run(maxScreens = 8, pictures = File("target/screens-link"))
        assertTrue(screens.any { it.activity is MiHoYoCloudMainActivity })
        return screens
    }

    private fun open(intent: Intent?): WebActivity {
        assertEquals(WebActivity::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private fun webViewOf(page: WebActivity): WebView = page.contentWebView.webView

    @Test
    fun aLinkTappedBeforeTheStartOpensItsPageOnceTheMainScreenIsUp() {
        val tour = startFromLink(PAGE)
        val screens = tour.map { it.activity }
        assertTrue(webViewOf(screens.filterIsInstance<WebActivity>().single()).url!!.startsWith("$PAGE?"))

        // Signed in, a launch link starts the launch of the game: once the link's screen closes and the
        // main screen is back in front, the launch goes on to the cost notice.
        val main = tour.first { it.activity is MiHoYoCloudMainActivity }
        LoginDriver.logIn(main.activity, screens.filterIsInstance<SdkActivity>().single(), "13800000007")
        Launcher.clearLaunching()
        PlayLaunch.onWiFi()
        tapLink("cloudys://launch")
        assertTrue(Launcher.isLaunching())
        main.controller.pause().resume()
        PlayLaunch.waitFor("the cost notice") { ShadowDialog.getShownDialogs().any { it is CostNoticeDialog && it.isShowing } }
        ShadowDialog.getShownDialogs().last { it is CostNoticeDialog && it.isShowing }.findViewById<View>(R.id.cancelTv)!!.performClick()
        Launcher.clearLaunching()

        // With the app up, a link opens its page at once: home is the main screen.
        drainOpened()
        tapLink("cloudys://home")
        assertNotNull(opened(MiHoYoCloudMainActivity::class.java))
        // A link to no page the app has opens nothing and says so.
        drainOpened()
        val toasts = shadowOf(app).shownToasts.size
        tapLink("cloudys://nosuchpage")
        val started = generateSequence { nextScreen() }.mapNotNull { it.component?.className }.toList()
        assertTrue(started.toString(), started.none { it in listOf(SplashActivity::class.java.name, MiHoYoCloudMainActivity::class.java.name, WebActivity::class.java.name) })
        val said = shadowOf(app).shownToasts.drop(toasts).map { it.view?.findViewById<TextView>(R.id.mToastTv)?.text.toString() }
        assertTrue(said.toString(), app.getString(R.string.router_function_not_supported) in said)
    }

    @Test
    fun aPageCallsTheAppThroughItsBridgeAndItsLinksAndGetsTheAnswers() {
        val page = startFromLink(PAGE).map { it.activity }.filterIsInstance<WebActivity>().single()
        val webView = webViewOf(page)
        val bridge = shadowOf(webView).getJavascriptInterface(ContentWebView.APP_BRIDGE_NAME) as JsBridge2

        // A toast from the page: shown, and the page's callback gets success.
        bridge.postMessage("""{"method":"showToast","payload":{"toast":"Saved"},"callback":"cb1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals("javascript:mhyWebBridge(\"cb1\",{\"retcode\":0,\"data\":{}})", shadowOf(webView).lastEvaluatedJavascript)
        // A method the app does not have is answered as not found.
        bridge.postMessage("""{"method":"noSuchMethod","callback":"cb2"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"cb2\",{\"retcode\":404"))

        // pushPage with a web link opens that page in a web screen of its own.
        bridge.postMessage("""{"method":"pushPage","payload":{"page":"cloudys://webview?link=${Uri.encode("$PAGE/b")}"}}""")
        val pushed = open(opened(WebActivity::class.java))
        assertTrue(webViewOf(pushed).url!!.startsWith("$PAGE/b?"))
        // Led on to a page of another host, that page's messages reach no handler.
        webViewOf(pushed).loadUrl("https://pages.other.example/event")
        shadowOf(webViewOf(pushed)).getJavascriptInterface(ContentWebView.APP_BRIDGE_NAME).let { (it as JsBridge2).postMessage("""{"method":"showToast","payload":{"toast":"Elsewhere"}}""") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // The page's own close call closes it.
        shadowOf(webViewOf(pushed)).getJavascriptInterface(ContentWebView.APP_BRIDGE_NAME).let { (it as JsBridge2).closePage() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pushed.isFinishing)

        // The page's uniwebview:// links reach the app's router: load_url opens a page, close closes this one.
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "uniwebview://load_url?url=${Uri.encode("$PAGE/c")}"))
        val loaded = open(opened(WebActivity::class.java))
        assertTrue(webViewOf(loaded).url!!.startsWith("$PAGE/c?"))
        assertFalse(page.isFinishing)
        // A load_url link without its url opens nothing.
        client.shouldOverrideUrlLoading(webView, "uniwebview://load_url")
        assertNull(nextScreen())
        client.shouldOverrideUrlLoading(webView, "uniwebview://close")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
    }
}
