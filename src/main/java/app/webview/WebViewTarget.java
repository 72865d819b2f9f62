package app.webview;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The web view a JS bridge answers: the view that runs the script, its current url, and the view
 * whose thread the script is posted to.
 */
public interface WebViewTarget {

    View getHost();

    String getUrl();

    void evaluateJavascript(String script, ValueCallback<String> callback);

    /** A target backed by an android.webkit.WebView. */
    static WebViewTarget of(final WebView webView) {
        return new WebViewTarget() {
            @Override
            public View getHost() {
                return webView;
            }

            @Override
            public String getUrl() {
                return webView.getUrl();
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                webView.evaluateJavascript(script, callback);
            }
        };
    }
}
