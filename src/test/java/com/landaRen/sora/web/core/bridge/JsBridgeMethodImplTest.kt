/*
 * Tests how JsBridgeMethodImpl dispatches page calls. Each call is a JSJsonParamsBean with a
 * method name, a payload and callback "cb1", sent through invokeMethod with a JsHost that wraps a
 * Robolectric activity and WebView. Answers are read back as the last script the WebView
 * evaluated, after the main looper has run. setUp installs the application holders, registers
 * CookieInfoJsHandler and plugs in a Gson-backed JsonParser2 before any call. Handlers added at
 * runtime with registerMethod and unregisterMethod are checked for lookup by name and for which of
 * two same-named handlers serves.
 */
package com.landaren.sora.web.core.bridge

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import app.h5log.LoginManager2
import app.sdk.ApplicationHolder
import app.util4.AppUtils
import app.util.JsonParser2
import app.util.JsonParserHolder
import app.web.NativeBridgeHandler
import app.webview.WebViewTarget
import bridge.BridgeContext
import com.google.gson.Gson
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import host.JsHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import webview.bridge.CookieInfoJsHandler
import java.lang.reflect.Type

@RunWith(RobolectricTestRunner::class)
class JsBridgeMethodImplTest {

    private lateinit var activity: Activity
    private lateinit var webView: WebView
    private lateinit var host: JsHost

    @Before
    fun setUp() {
        // What CloudApplication sets up before any page runs, handlers registered as initWeb does.
        ApplicationHolder.setApplication(RuntimeEnvironment.getApplication())
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // Registered in setUp, so getCookieInfo resolves in each test.
        JsBridgeMethodImpl.register(CookieInfoJsHandler::class.java)
        val gson = Gson()
        // Every parser method delegates to the one Gson instance created above.
        JsonParserHolder.setParser(object : JsonParser2 {
            override fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
            override fun <T> fromJson(json: String, typeOfT: Type): T = gson.fromJson(json, typeOfT)
            override fun toJson(src: Any): String = gson.toJson(src)
        })
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        webView = WebView(activity)
        activity.setContentView(webView)
        // The host hands back this test's activity, and a WebViewTarget wrapping its WebView on
        // each call.
        host = object : JsHost {
            override fun getActivity(): Activity = this@JsBridgeMethodImplTest.activity
            override fun getWebView(): WebViewTarget = WebViewTarget.of(this@JsBridgeMethodImplTest.webView)
        }
    }

    /**
     * The callback is fixed to "cb1", which is why every expected script names cb1.
     */
    private fun call(method: String, payload: Any? = null) = JSJsonParamsBean().also {
        it.method = method
        it.payload = payload
        it.callback = "cb1"
    }

    /**
     * Runs queued main-looper work first, so an answer posted there reaches the WebView before it
     * is read.
     */
    private fun lastScript(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun showToastFromThePageShowsTheTextAndAnswersTheCallback() {
        JsBridgeMethodImpl.invokeMethod(host, call("showToast", mapOf("toast" to "Saved")))

        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // A handled call answers through mhyWebBridge with its callback, retcode 0 and an empty
        // data object.
        assertEquals("javascript:mhyWebBridge(\"cb1\",{\"retcode\":0,\"data\":{}})", lastScript())
    }

    @Test
    fun getCookieInfoAnswersWithTheSignedInAccount() {
        // The token "combo-token-1" and the id "10001" saved here must come back as ltoken and
        // ltuid.
        LoginManager2.saveLoginInfo("open-1", "combo-token-1", "", "10001", false, 1, 1)

        JsBridgeMethodImpl.invokeMethod(host, call("getCookieInfo"))

        val script = lastScript()
        assertTrue(script, script.contains("\"ltoken\":\"combo-token-1\"") && script.contains("\"ltuid\":\"10001\""))
    }

    @Test
    fun unknownMethodIsAnsweredWith404() {
        // A name with no handler is answered with retcode 404.
        JsBridgeMethodImpl.invokeMethod(host, call("noSuchMethod"))

        assertTrue(lastScript().contains("\"retcode\":404"))
    }

    @Test
    fun pageRegisteredHandlerServesItsNameUntilUnregistered() {
        val calls = mutableListOf<String>()
        val handler = object : NativeBridgeHandler {
            override val methodNames = arrayOf("pageOnly")
            override fun handle(context: BridgeContext, params: JSJsonParamsBean) {
                calls += params.callback
            }
        }
        // While registered, the handler gets the call with callback cb1. Once unregistered, the
        // same name falls back to the 404 answer.
        JsBridgeMethodImpl.registerMethod(handler)
        JsBridgeMethodImpl.invokeMethod(host, call("pageOnly"))
        JsBridgeMethodImpl.unregisterMethod(handler)
        JsBridgeMethodImpl.invokeMethod(host, call("pageOnly"))

        assertEquals(listOf("cb1"), calls)
        assertTrue(lastScript().contains("\"retcode\":404"))
    }

    @Test
    fun anOlderPageUnregisteringFirstLeavesTheNewerPageServingTheName() {
        val calls = mutableListOf<String>()
        fun page(name: String) = object : NativeBridgeHandler {
            override val methodNames = arrayOf("pageStacked")
            override fun handle(context: BridgeContext, params: JSJsonParamsBean) {
                calls += name
            }
        }
        val older = page("older")
        val newer = page("newer")
        // Both handlers claim the same name. Removing the older one leaves the newer one serving,
        // so only "newer" is recorded. The newer one is then removed as well, leaving the name
        // with no handler.
        JsBridgeMethodImpl.registerMethod(older)
        JsBridgeMethodImpl.registerMethod(newer)
        JsBridgeMethodImpl.unregisterMethod(older)
        JsBridgeMethodImpl.invokeMethod(host, call("pageStacked"))
        JsBridgeMethodImpl.unregisterMethod(newer)

        assertEquals(listOf("newer"), calls)
    }
}
