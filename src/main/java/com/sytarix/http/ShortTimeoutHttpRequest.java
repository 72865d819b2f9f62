/*
 * Supplies AbstractHttpRequest with a client built on first use and kept in the public client
 * field, with connect, read and write timeouts of 2 seconds each; its debug log is labelled
 * ShortHttpRequest.
 */
package com.sytarix.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ShortTimeoutHttpRequest extends AbstractHttpRequest {

    public OkHttpClient client;

    @Override
    public final OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = createOkHttpBuilder("ShortHttpRequest");
            builder.connectTimeout(2, TimeUnit.SECONDS);       // 连接超时
            builder.readTimeout(2, TimeUnit.SECONDS);          // 读取超时
            builder.writeTimeout(2, TimeUnit.SECONDS);         // 向服务器提交数据超时
            client = builder.build();
        }
        return client;
    }
}
