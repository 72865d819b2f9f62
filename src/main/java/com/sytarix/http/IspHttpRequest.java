/*
 * Supplies a client that fails fast: a 1-second connect timeout, 2-second read and write timeouts,
 * no retry after a connection failure, DNS through TimeoutDns, and LoggingEventListener to trace
 * each stage. It is built on the first call and kept in the public client field.
 */
package com.sytarix.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class IspHttpRequest extends AbstractHttpRequest {

    public String tag;

    public IspHttpRequest() {
        this.tag = HttpUtils.logTag("getIsp");
    }

    public OkHttpClient client;

    @Override
    public final OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = createOkHttpBuilder("DefaultRequest");
            builder.connectTimeout(1, TimeUnit.SECONDS);       // 连接超时
            builder.readTimeout(2, TimeUnit.SECONDS);          // 读取超时
            builder.writeTimeout(2, TimeUnit.SECONDS);         // 向服务器提交数据超时
            builder.retryOnConnectionFailure(false);
            builder.eventListener(new LoggingEventListener());
            builder.dns(new TimeoutDns(TimeUnit.SECONDS));
            client = builder.build();
        }
        return client;
    }
}
