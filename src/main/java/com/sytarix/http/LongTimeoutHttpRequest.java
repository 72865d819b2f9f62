/*
 * Supplies an OkHttp client with 60-second connect, read and write timeouts, built on first call
 * from the base builder and then reused.
 */
package com.sytarix.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class LongTimeoutHttpRequest extends AbstractHttpRequest {

    /**
     * Public and mutable; if it is set to null, the next call builds a new client.
     */
    public OkHttpClient client;

    @Override
    public OkHttpClient getOkHttpClient() {

        if (client == null) {
            client = createOkHttpBuilder("LongHttpRequest")
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }


}
