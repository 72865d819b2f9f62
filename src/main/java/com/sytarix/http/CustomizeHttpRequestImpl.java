/*
 * Builds an OkHttp client from settings gathered by a nested Builder: retry on connection failure,
 * connect, read and write timeouts in seconds, and an optional EventListener. The Builder fills
 * one HttpRequestParams object and create passes that same object to the private constructor.
 * getOkHttpClient builds the client from those params on first call and caches it, so a setting
 * changed after that point has no effect on this instance.
 */
package com.sytarix.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;

public class CustomizeHttpRequestImpl extends AbstractHttpRequest {

    private static final String TAG = HttpUtils.logTag("CustomizeHttpRequest");
    /**
     * Same object the Builder filled; read only once, when the client is first built.
     */
    private HttpRequestParams mRequestParams;

    /**
     * Starts from the base class's common builder, then overrides retry and all three timeouts
     * from the params.
     */
    private OkHttpClient createOkHttpClient() {
        Log.d(TAG, "createOkHttpClient: " + mRequestParams);
        OkHttpClient.Builder builder = createOkHttpBuilder("CustomizeHttpRequest")
                .retryOnConnectionFailure(mRequestParams.retryOnConnectionFailure)
                .connectTimeout(mRequestParams.timeout_connect, TimeUnit.SECONDS)
                .readTimeout(mRequestParams.timeout_read, TimeUnit.SECONDS)
                .writeTimeout(mRequestParams.timeout_write, TimeUnit.SECONDS);
        EventListener eventListener = mRequestParams.eventListener;
        // A listener is set only when one was given; otherwise the base builder's setting is left
        // as it is.
        if (eventListener != null) {
            builder.eventListener(eventListener);
        }
        return builder.build();
    }

    private OkHttpClient client;

    @Override
    public OkHttpClient getOkHttpClient() {
        // Built on first use and then returned for every later call on this instance.
        if (client == null) {
            client = createOkHttpClient();
        }
        return client;
    }

    /**
     * Private so instances come only from Builder.create.
     */
    private CustomizeHttpRequestImpl(HttpRequestParams mRequestParams) {
        this.mRequestParams = mRequestParams;
    }

    public static class Builder {
        private HttpRequestParams mRequestParams = new HttpRequestParams();

        public CustomizeHttpRequestImpl create() {
            return new CustomizeHttpRequestImpl(mRequestParams);
        }

        public Builder retryOnConnectionFailure(boolean bln) {
            mRequestParams.retryOnConnectionFailure = bln;
            return this;
        }

        public Builder setListener(EventListener eventListener) {
            mRequestParams.eventListener = eventListener;
            return this;
        }

        public Builder setTag(String tag) {
            mRequestParams.tag = tag;
            return this;
        }

        /**
         * Timeout values are seconds, since createOkHttpClient applies TimeUnit.SECONDS to each.
         */
        public Builder setTimeout_connect(long timeout_connect) {
            mRequestParams.timeout_connect = timeout_connect;
            return this;
        }

        public Builder setTimeout_read(long timeout_read) {
            mRequestParams.timeout_read = timeout_read;
            return this;
        }

        public Builder setTimeout_wirte(long timeout_write) {
            mRequestParams.timeout_write = timeout_write;
            return this;
        }

    }
}
