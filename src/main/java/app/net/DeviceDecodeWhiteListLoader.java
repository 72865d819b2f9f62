/*
 * Loads a device decode whitelist for a tenant and hands it to a MessageCallback. start first
 * replays any copy stored under "device_decode_white_list", then builds a primary and a retry URL
 * from the tenant key and issues a GET. A successful body goes to the same callback and is written
 * back to the store, so the listener can be called twice: once with the cached copy and once with
 * the fresh one. Failed requests are repeated against the retry URL while the RetryCounter allows.
 */
package app.net;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import app.plugin.support.Logger;
import app.plugin.support.Md5Util;
import app.plugin.support.PluginLogTag;

import com.sytarix.gamesdk.utils.WLCGSdkSingleTest;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.ResponseSuccessFulCallback;

import download.MessageCallback;
import protocol.AppInfoProvider;
import protocol.ServiceLocator;
import protocol.UrlProtocol;
import retry.RetryCounter;

import okhttp3.Call;

/**
 * 请求设备解码白名单：先回调本地缓存，请求失败时用备用地址重试
 */
public final class DeviceDecodeWhiteListLoader implements protocol.DeviceDecodeWhiteListLoader {

    public String tag = PluginLogTag.buildTag("WLCGPingConfig");

    /**
     * Both URLs are filled in start before the first request; the failure path reads
     * whiteListRetryUrl, so requestWhiteList depends on start having run first.
     */
    public String whiteListUrl;
    public String whiteListRetryUrl;

    /**
     * Recreated on every accepted start, so each start gets a fresh retry budget; it is only
     * consulted in onFail.
     */
    public RetryCounter retryCounter;

    /**
     * Assigned before the cache lookup because both the cached replay and the success path call it
     * directly, so it has to be non-null.
     */
    public MessageCallback whiteListCallback;

    @Override
    public void start(final Application application, String tenantKey, MessageCallback listener) {
        Logger.debug(tag, "start requestDeviceDecodeWhiteList!");
        // Rejected input returns before any field is touched, leaving the previous callback and
        // counter in place.
        if (application == null) {
            Log.e(tag, "Application is null!!");
            return;
        }
        if (TextUtils.isEmpty(tenantKey)) {
            Log.e(tag, "tenantKey is empty!!");
            return;
        }

        this.whiteListCallback = listener;
        this.retryCounter = new RetryCounter(1);

        AppInfoProvider provider = ServiceLocator.getService(AppInfoProvider.class);
        if (provider != null) {
            String cache = provider.getString(application, "device_decode_white_list");
            if (!TextUtils.isEmpty(cache)) {
                whiteListCallback.onMessage(cache);
                Logger.warn(tag, "get cached device decode white list success");
            }
        } else {
            Log.w(tag, "WLCGStoreProtocol is null");
        }


        UrlProtocol urlProtocol = ServiceLocator.getService(UrlProtocol.class);

        if(urlProtocol != null){
            // A configured test tenant key replaces the caller's key before hashing, so both URLs
            // are derived from the override.
            String testTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
            if (!TextUtils.isEmpty(testTenantKey)) {
                Log.w(tag, "使用WLCGSdkSingleTest配置的testTenantKey:" + testTenantKey);
                tenantKey = testTenantKey;
            }

            // Only the value returned by md5Concat reaches the URL protocol, not the tenant key as
            // passed in.
            tenantKey = Md5Util.md5Concat(tenantKey, "Android");

            this.whiteListUrl = urlProtocol.getDeviceDecodeWhiteListUrl(tenantKey);
            this.whiteListRetryUrl = urlProtocol.getDeviceDecodeWhiteListRetryUrl(tenantKey);

            requestWhiteList(application, whiteListUrl);
        } else {
            Log.e(tag, "WLCGUrlProtocol is null");
        }
    }

    public void requestWhiteList(final Application application, String requestUrl) {
        // The callbacks read the loader's fields when they fire, so a second start while a request
        // is pending changes which callback, retry URL and counter that request uses.
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().get(requestUrl, new ResponseSuccessFulCallback() {
            @Override
            public void onCallbackSuccess(Call call, String response) {
                Logger.debug(tag, "requestDeviceDecodeWhiteList end!");
                whiteListCallback.onMessage(response);

                AppInfoProvider providerWriter = ServiceLocator.getService(AppInfoProvider.class);
                if (providerWriter != null) {
                    // Saving the response means the next start replays it as the cached value.
                    providerWriter.putValue(application, "device_decode_white_list", response);
                } else {
                    Logger.warn(tag, "WLCGStoreProtocol is null,do not save this white list");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Every retry goes to whiteListRetryUrl, including retries of a request that
                // already used it; once the counter refuses, the failure is only logged and the
                // callback is not notified.
                if (retryCounter.canRetry()) {
                    Log.d(tag, "will retry");
                    retryCounter.recordRetry();
                    requestWhiteList(application, whiteListRetryUrl);
                } else {
                    Log.e(tag, "requestDeviceDecodeWhiteList fail code=" + code + " msg=" + msg);
                }
            }
        });
    }
}
