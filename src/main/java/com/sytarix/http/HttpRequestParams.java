/*
 * Holds settings for an HTTP client: three timeouts that each default to 10, retry on connection
 * failure switched on by default, and an event listener and tag that stay null until set.
 */
package com.sytarix.http;

import okhttp3.EventListener;

public class HttpRequestParams {
    /**
     * No unit is stored with these timeout values, so whatever code reads them has to apply one.
     */
    public long timeout_connect;
    public long timeout_read;
    public long timeout_write;
    // 遭遇问题时，是否自动重试
    public boolean retryOnConnectionFailure;

    public EventListener eventListener;

    public String tag;

    public HttpRequestParams() {
        this.timeout_connect = 10;
        this.timeout_read = 10;
        this.timeout_write = 10;
        this.retryOnConnectionFailure = true;
    }

    @Override
    public String toString() {
        return "CustomizeHttpRequestParams{" +
                "timeout_connect=" + timeout_connect +
                ", timeout_read=" + timeout_read +
                ", timeout_write=" + timeout_write +
                ", retryOnConnectionFailure=" + retryOnConnectionFailure +
                ", eventListener=" + eventListener +
                ", tag='" + tag + '\'' +
                '}';
    }
}
