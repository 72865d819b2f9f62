/*
 * Writes one debug line under the WL_Http[HttpListener] tag when an OkHttp call starts, fails or
 * ends, and when its DNS lookup or connection begins, finishes or fails. Each override calls the
 * base method first and then logs only the event name. None of the call, address, proxy or
 * exception details are logged. OkHttp calls these methods from whichever thread is running the
 * call.
 */
package com.sytarix.http;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

public final class LoggingEventListener extends EventListener {

    public static final String TAG = HttpUtils.logTag("HttpListener");

    //Call 请求执行过程中
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Log.d(TAG, "callStart: ");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        Log.d(TAG, "callFailed: ");
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        Log.d(TAG, "callEnd: ");
    }

    //DNS相关
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        Log.d(TAG, "dnsStart: ");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        Log.d(TAG, "dnsEnd: ");
    }

    //开始建立连接
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Log.d(TAG, "connectStart: ");
    }

    //建立连接 establishment 后回调的方法
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.d(TAG, "connectEnd: ");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Log.d(TAG, "connectFailed: ");
    }
}
