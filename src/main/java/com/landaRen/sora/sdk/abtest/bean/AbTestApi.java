package com.landaren.sora.sdk.abtest.bean;

/**
 * Where the experiment service is, and whether its debug environment (debug experiment ids,
 * debug app id and token) is used.
 */
public class AbTestApi {
    private final String url;
    private final boolean debug;

    public AbTestApi(String url, boolean debug) {
        this.url = url;
        this.debug = debug;
    }

    public String getUrl() { return url; }
    public boolean isDebug() { return debug; }
}
