/*
 * Supplies AbstractHttpRequest with a client that is built on first use and kept in the public
 * client field, with 2-second connect, read and write timeouts.
 */
package com.sytarix.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class DefaultHttpRequest extends AbstractHttpRequest {

    public OkHttpClient client;

    @Override
    public final OkHttpClient getOkHttpClient() {
        // If a client is assigned to the field before the first call, it is used as it is.
        if (client == null) {
            OkHttpClient.Builder builder = createOkHttpBuilder("DefaultRequest");
            builder.connectTimeout(2, TimeUnit.SECONDS);       // 连接超时
            builder.readTimeout(2, TimeUnit.SECONDS);          // 读取超时
            builder.writeTimeout(2, TimeUnit.SECONDS);         // 向服务器提交数据超时
            client = builder.build();
        }
        return client;
    }
}
