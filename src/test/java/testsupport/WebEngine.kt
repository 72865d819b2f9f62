package testsupport

import android.webkit.CookieManager
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The part of a web engine that Robolectric's WebView lacks, for a test that names it in its
 * shadows: a page loaded over HTTP is fetched with the cookies kept for it, and each redirect it
 * answers with goes to the view's client as the engine's navigation would (shouldOverrideUrlLoading);
 * a client that takes the navigation ends the load. The page the load ends on is kept (page), and
 * its form can be sent back filled in (submit).
 */
@Implements(WebView::class)
class WebEngine : ShadowWebView() {

    @RealObject
    private lateinit var view: WebView

    /** The HTML of the page the last load ended on, and its URL. */
    var page = ""
    private var pageUrl = ""

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        var next = url
        while (next != null && next.startsWith("http")) {
            val connection = URL(next).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            additionalHttpHeaders?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            CookieManager.getInstance().getCookie(next)?.let { connection.setRequestProperty("Cookie", it) }
            val location = connection.getHeaderField("Location")
            if (location == null) {
                pageUrl = next
                page = runCatching { connection.inputStream.bufferedReader().use { it.readText() } }.getOrDefault("")
            }
            connection.disconnect()
            next = location
            if (next == null || webViewClient?.shouldOverrideUrlLoading(view, next) == true) return
        }
    }

    /** Sends the page's (GET) form as a user who filled in [fields] does: its hidden inputs and these, to its action. */
    fun submit(vararg fields: Pair<String, String>) {
        val action = Regex("<form action=\"([^\"]*)\"").find(page)!!.groupValues[1]
        val hidden = Regex("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").findAll(page).map { it.groupValues[1] to it.groupValues[2] }
        val query = (hidden + fields).joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, "UTF-8") }
        view.loadUrl(URL(URL(pageUrl), action).toString() + "?" + query)
    }
}
