/*
 * Process-wide singleton that hands out preconfigured request objects, one per timeout profile
 * plus one for WorkManager jobs, returning the same object on every call. The holder class creates
 * the singleton on first access, and JVM class initialisation makes that thread-safe. Four
 * profiles are built in field initialisers; the work-manager one is built on first request. A
 * debug flag is stored alongside.
 */
package com.sytarix.http;

import android.util.Log;

public class HttpRequestFactory {

    public final static String TAG = HttpUtils.logTag("HttpRequestFactory");

    private HttpRequestProtocol mShortTimeoutHttpRequest = new ShortTimeoutHttpRequest();
    private HttpRequestProtocol mDefaultTimeoutHttpRequest = new DefaultHttpRequest();
    private HttpRequestProtocol mLongTimeoutHttpRequest = new LongTimeoutHttpRequest();

    private HttpRequestProtocol m1SecConnectTimeoutHttpRequest = new IspHttpRequest();
    private CustomizeHttpRequestImpl mWorkManagerHttpRequest;

    static {
        Log.d(TAG, "httpVersion=1.0.1");
    }

    public static final HttpRequestFactory getInstance() {
        return HttpRequestFactory.InstanceHolder.getInstance();
    }

    /**
     * The null checks matter only if a field has been cleared; normally the instance built at
     * construction is returned.
     */
    public HttpRequestProtocol get1SecTimeoutHttpRequest() {
        if (m1SecConnectTimeoutHttpRequest == null) {
            m1SecConnectTimeoutHttpRequest = new IspHttpRequest();
        }
        return m1SecConnectTimeoutHttpRequest;
    }

    public HttpRequestProtocol getDefaultTimeoutHttpRequest() {
        if (mDefaultTimeoutHttpRequest == null) {
            mDefaultTimeoutHttpRequest = new DefaultHttpRequest();
        }
        return mDefaultTimeoutHttpRequest;
    }

    public HttpRequestProtocol getLongTimeoutHttpRequest() {
        if (mLongTimeoutHttpRequest == null) {
            mLongTimeoutHttpRequest = new LongTimeoutHttpRequest();
        }
        return mLongTimeoutHttpRequest;
    }

    public HttpRequestProtocol getShortTimeoutHttpRequest() {
        if (mShortTimeoutHttpRequest == null) {
            mShortTimeoutHttpRequest = new ShortTimeoutHttpRequest();
        }
        return mShortTimeoutHttpRequest;
    }

    /**
     * Only retry (off) and the tag are set, so the timeouts are whatever HttpRequestParams starts
     * with.
     */
    public HttpRequestProtocol getWorkManagerHttpRequest() {
        if (mWorkManagerHttpRequest == null) {
            mWorkManagerHttpRequest = new CustomizeHttpRequestImpl.Builder()
                    .retryOnConnectionFailure(false)
                    .setTag("WorkManagerHttpRequest")
                    .create();
        }
        return mWorkManagerHttpRequest;
    }


    /**
     * Initialisation-on-demand holder: INSTANCE is created when this class is first used, which
     * the JVM does exactly once.
     */
    public static final class InstanceHolder {
        public static final HttpRequestFactory INSTANCE = new HttpRequestFactory();

        public static HttpRequestFactory getInstance() {
            return INSTANCE;
        }
    }

    private boolean debugMode = false;

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Private so the holder's INSTANCE is the only instance.
     */
    private HttpRequestFactory() {
    }


}
