package testsupport

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL

/**
 * The part of a web engine that Robolectric's WebView lacks, for a test that names it in its
 * shadows: a page loaded over HTTP is fetched, and each redirect it answers with goes to the view's
 * client as the engine's navigation would (shouldOverrideUrlLoading); a client that takes the
 * navigation ends the load.
 */
@Implements(WebView::class)
class WebEngine : ShadowWebView() {

    @RealObject
    private lateinit var view: WebView

    @Implementation
    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        var next = url
        while (next != null && next.startsWith("http")) {
            val connection = URL(next).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            additionalHttpHeaders?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            next = connection.getHeaderField("Location")
            connection.disconnect()
            if (next == null || webViewClient?.shouldOverrideUrlLoading(view, next) == true) return
        }
    }
}
