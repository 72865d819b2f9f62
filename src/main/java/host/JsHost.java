package host;

import android.app.Activity;
import app.webview.WebViewTarget;

/**
 * The page a JS call came from: the activity that shows it and the web view that runs it.
 */
public interface JsHost {

    Activity getActivity();

    WebViewTarget getWebView();

    /** Where JsBridgeMethodImpl sends its callbacks. */
    default WebViewTarget getContext() {
        return getWebView();
    }

    default WebViewTarget target() {
        return getWebView();
    }
}
