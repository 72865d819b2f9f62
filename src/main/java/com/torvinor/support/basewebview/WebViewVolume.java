/*
 * Holds one process-wide volume level for the web view, starting at 100. The setter clamps it to
 * 0–100, and both accessors first defer to the static RuntimeDirector when it reports a redirect.
 */
package com.torvinor.support.basewebview;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

public class WebViewVolume {
    public static RuntimeDirector m__m;
    /**
     * Public, so a direct write skips the clamping in setWebViewVolume.
     */
    public static int sWebViewVolume = 100;

    public static int getsWebViewVolume() {
        RuntimeDirector m__m = WebViewVolume.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (int) m__m.invocationDispatch(0, null, EmptyArgs.EMPTY);
        }
        return sWebViewVolume;
    }

    public static void setWebViewVolume(int webViewVolume) {
        RuntimeDirector m__m = WebViewVolume.m__m;
        if ((m__m != null) && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, null, new Object[]{webViewVolume});
            return;
        }
        // The value is stored first, then clamped: 150 becomes 100, -5 becomes 0, and 40 stays 40.
        WebViewVolume.sWebViewVolume = webViewVolume;
        if (WebViewVolume.sWebViewVolume > 100) sWebViewVolume = 100;
        if (WebViewVolume.sWebViewVolume < 0) sWebViewVolume = 0;
    }
}
