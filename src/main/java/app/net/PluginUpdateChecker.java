/*
 * Fetches the list of plugin versions for the current tenant, app and installed version and passes
 * it to a PluginVersionCallback. start prepares a PluginUpdateAction, reads tenant and app info,
 * and builds a URL from a hash of those values; requestPluginVersionList then performs the GET. A
 * successful body is decrypted with the tenant key and parsed as a JSON array. Failed requests are
 * retried, with a delay when offline, and once retries run out a failed update action is reported
 * and the callback receives null. Every failure path delivers null, so null means no list, not an
 * empty one.
 */
package app.net;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import app.plugin.support.AesCipher;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.Md5Util;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;

import com.calbetra.agileplugin.AgilePlugin;
import com.eldanex.storage.GsonUtils;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.PluginDownloadResult;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.PluginVersionBean;
import com.sytarix.gamesdk.entity._enum.PluginActionStateEnum;
import com.sytarix.gamesdk.utils.WLCGSdkSingleTest;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.ResponseSuccessFulCallback;

import download.PluginVersionCallback;
import protocol.AppInfoProvider;
import protocol.PluginUpdateActionProtocol;
import protocol.PluginUpdater;
import protocol.ServiceLocator;
import protocol.UrlProtocol;
import retry.RetryCounter;

import java.util.List;

import okhttp3.Call;

/**
 * version的文件请求，请求后回调，返回动态化版本实体类
 *
 */
@Deprecated
public final class PluginUpdateChecker implements PluginUpdater {

    public Application application;
    public String tag = PluginLogTag.buildTag("PluginVersionListRequest");

    //错误重试逻辑
    public RetryCounter retryCounter = new RetryCounter(2);

    public String url = null;
    public String cacheKey = null;
    public String tenantKey;
    public String appPackageName;
    public String appEnvironment;
    public String deviceId;
    public PluginVersionCallback callback;
    public PluginUpdateAction updateAction;
    public AgilePlugin agilePlugin;

    @Override
    public void start(Application application, AgilePlugin agilePlugin, int currentVersion, PluginVersionCallback callback) {
        Logger.info(tag, "start request");
        this.application = application;
        this.agilePlugin = agilePlugin;
        this.callback = callback;

        // A registered provider supplies an action already carrying device, task and banner data;
        // the fallback is a bare action that only gets the old version below.
        PluginUpdateActionProtocol updateActionProtocol = ServiceLocator.getService(PluginUpdateActionProtocol.class);
        if (updateActionProtocol != null) {
            updateAction = updateActionProtocol.buildUpdateAction(this.application);
        } else {
            Log.e(tag, "从GetPluginUpdateActionProtocol获取PluginUpdateAction失败，尝试new一个！");
            updateAction = new PluginUpdateAction();
        }
        // The version passed in replaces the provider's old version, so the report matches the
        // version used in the URL.
        updateAction.setOldVersion(String.valueOf(currentVersion));


        AppInfoProvider providerReader = ServiceLocator.getService(AppInfoProvider.class);
        if (providerReader != null) {
            // The tenant key is read only when the store exists; otherwise tenantKey keeps its
            // earlier value, null on a first start, unless a test key replaces it next.
            tenantKey = WLCGGameService.getInstance().getTenantKey();
            appPackageName = providerReader.getString(this.application, "app_packagename");
            appEnvironment = providerReader.getString(this.application, "app_environment");
            deviceId = providerReader.getString(this.application, "app_device_id");
        } else {
            Log.e(tag, "WLCGStoreProtocol is null");
        }

        String testTenantKey = WLCGSdkSingleTest.getInstance().getTestTenantKey();
        if (!TextUtils.isEmpty(testTenantKey)) {
            Log.w(tag, "使用WLCGSdkSingleTest配置的testTenantKey:" + testTenantKey);
            this.tenantKey = testTenantKey;
        }

        Logger.info(tag, "tenantKey=" + tenantKey + " appPackageName=" + appPackageName + " appEnv=" + appEnvironment + " appDeviceId=" + deviceId);

        UrlProtocol urlProtocol = ServiceLocator.getService(UrlProtocol.class);

        if(urlProtocol != null){
            final String base = urlProtocol.getPluginVersionListUrl(tenantKey);
            // Values are joined without separators, so key "k", environment "prod", package "a.b"
            // and version 7 give "kproda.b7", and a missing value appears as the text "null"; the
            // hash of this string fills the format placeholder in the base URL.
            final String versionInfo = tenantKey + appEnvironment + appPackageName + currentVersion;
            this.url = String.format(base, Md5Util.md5Concat(versionInfo, ""));
            Logger.info(tag, "url=" + url);
            this.cacheKey = "PluginVersion_" + url;
            requestPluginVersionList();
        } else {
            Log.e(tag, "WLCGUrlProtocol is null");
            // Delivers null at once so the caller is not left waiting when no URL can be built.
            if(callback != null){
                callback.onPluginVersions(null);
            }
        }
    }

    public void requestPluginVersionList() {
        Logger.info(tag, "start requestPluginVersionListInfo," + retryCounter.retryCount);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().get(url, new ResponseSuccessFulCallback() {
            @Override
            public void onCallbackSuccess(Call call, String response) {
                // With no callback the response is ignored entirely, not even decrypted.
                if (PluginUpdateChecker.this.callback != null) {
                    try {
                        // Decryption uses the same tenant key that built the URL, including a test
                        // override.
                        String res = AesCipher.decryptWithSalt(response, tenantKey);
                        Logger.trace();
                        List<PluginVersionBean> list = GsonUtils.parseArray(res, PluginVersionBean.class);
                        callback.onPluginVersions(list);
                    } catch (Exception e){
                        Log.e(tag, "parse String has exception:\n" + DeviceUtils2.getStackTrace(e));
                        callback.onPluginVersions(null);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (retryCounter.canRetry()) {
                    // The retry is recorded before the next attempt starts, so the logged count
                    // already includes it.
                    retryCounter.recordRetry();
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            requestPluginVersionList();
                        }
                    };
                    // Online, the next attempt runs at once; offline, it is posted to the main
                    // thread after 5000 ms to give the network time to return.
                    if (DeviceUtils2.isNetworkConnected(application)) {
                        Log.i(tag, "will retry request," + "current retry count = " + retryCounter.retryCount);
                        action.run();
                    } else {
                        Log.i(tag, "network is not connected,will retry request after 5000ms," + "current retry count = " + retryCounter.retryCount);
                        ReportUtils.runOnMainThreadDelayed(action, 5000);
                    }
                } else { //彻底放弃
                    // The failure details are packed into a PluginDownloadResult and stored as the
                    // action's JSON message with a FAIL state, and the action is reported before
                    // the callback hears of it.
                    PluginDownloadResult result = new PluginDownloadResult();
                    result.setPluginName(agilePlugin.getPluginName());
                    result.setMessage("版本信息列表[" + url + "]获取失败，code=" + code + ",message=" + msg);
                    result.setUpdateBase(null);
                    result.setRetryDownloadCount(retryCounter.retryCount);
                    //设置并上报 PluginUpdateAction
                    updateAction.setUploadState(PluginActionStateEnum.FAIL.value);
                    updateAction.setMsg(DeviceUtils2.toJsonSafe(result));
                    ReportUtils.reportPluginUpdateActionDetailed(application, updateAction, false, true);
                    // 回调
                    if (callback != null) {
                        callback.onPluginVersions(null);
                    }
                }
            }
        });
    }
}
