/*
 * Wraps a set of SDK backend endpoints behind GameSdkApi, turning each call into an asynchronous
 * HTTP POST whose outcome reaches the supplied WLCGResultListener through error or succes. Every
 * method checks connectivity and, when offline, reports networkErrorCode without sending anything.
 * Activation is the one call that changes shared state: it stores the token from its response. The
 * config, instance, game list and version calls send that token as a header, so they carry an
 * empty token until activate has succeeded. Most requests add a requestTime in seconds from
 * currentTimeSeconds, while dispatchSlot posts the caller's map as it is.
 */
package app.net;

import android.app.Application;
import android.os.Build;

import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.http.HttpCallBackImpl;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.WLHttpBase;

import protocol.GameSdkApi;
import app.plugin.support.DeviceUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkApiClient implements GameSdkApi {

    /**
     * Code reported when the device has no network; here it is never an HTTP status returned by
     * the server.
     */
    public int networkErrorCode = 404;
    /**
     * Code reported by activate when the response data cannot be parsed as a JSON object or has no
     * string "token".
     */
    public int failCode = -1000;
    /**
     * Session token shared by all requests on this instance; it stays empty until activate
     * succeeds and is overwritten by each later successful activation.
     */
    public String token = "";

    @Override
    public final void fetchSdkConfig(Application application, String baseUrl, String gameId, WLCGResultListener listener) {
        // The offline check comes before any request is built, so nothing is sent and the listener
        // gets the fixed network message with networkErrorCode.
        if (!DeviceUtils2.isNetworkConnected(application)) {
            listener.error(this.networkErrorCode, "网络异常，请检查网络");
            return;
        }
        Map params = new HashMap();
        params.put("requestTime", String.valueOf(currentTimeSeconds()));
        params.put("gameId", gameId);
        Map headers = new HashMap();
        headers.put("token", this.token);
        // The result arrives later through the callback rather than being returned, so the method
        // itself returns as soon as the request is handed off.
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(baseUrl + "/sdk/test/api/config", params, headers, new HttpCallBackImpl() {
            @Override
            public final void onFail(int failCode, String message) {
                // The server's code is forwarded, but its message is replaced by a fixed label.
                listener.error(failCode, "getGamePadLayout error");
            }

            @Override
            public final void onSuccess(WLHttpBase response) {
                // On success the response data, passed through DeviceUtils2.toJsonSafe, goes to
                // the listener.
                listener.succes(DeviceUtils2.toJsonSafe(response.getData()));
            }
        });
    }

    @Override
    public final void dispatchSlot(Application application, String baseUrl, final Map<String, String> map, WLCGResultListener listener) {
        if (!DeviceUtils2.isNetworkConnected(application)) {
            listener.error(this.networkErrorCode, "网络异常，请检查网络");
            return;
        }
        // Unlike the other calls, this posts the caller's map as form parameters, with no
        // requestTime and no token header.
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postParams(baseUrl + "/sdk/api/dispatch_slot", map, new HttpCallBackImpl() {
            @Override
            public final void onFail(int failCode, String message) {
                // As elsewhere, the failure code is kept but the message is a fixed text.
                listener.error(failCode, "接口请求失败");
            }

            @Override
            public final void onSuccess(WLHttpBase response) {
                listener.succes(DeviceUtils2.toJsonSafe(response.getData()));
            }
        });
    }

    @Override
    public final void fetchInstanceConfig(Application application, String baseUrl, WLCGResultListener listener) {
        if (!DeviceUtils2.isNetworkConnected(application)) {
            listener.error(this.networkErrorCode, "网络异常，请检查网络");
            return;
        }
        Map params = new HashMap();
        params.put("requestTime", String.valueOf(currentTimeSeconds()));
        Map headers = new HashMap();
        headers.put("token", this.token);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(baseUrl + "/sdk/test/api/instance_node/", params, headers, new HttpCallBackImpl() {
            @Override
            public final void onFail(int failCode, String message) {
                listener.error(failCode, "getConfig error");
            }

            @Override
            public final void onSuccess(WLHttpBase response) {
                listener.succes(DeviceUtils2.toJsonSafe(response.getData()));
            }
        });
    }

    @Override
    public final void fetchGameList(Application application, String baseUrl, String instanceId, String nodeId, WLCGResultListener listener) {
        if (!DeviceUtils2.isNetworkConnected(application)) {
            listener.error(this.networkErrorCode, "网络异常，请检查网络");
            return;
        }
        Map params = new HashMap();
        params.put("requestTime", String.valueOf(currentTimeSeconds()));
        params.put("instanceId", instanceId);
        params.put("nodeId", nodeId);
        Map headers = new HashMap();
        headers.put("token", this.token);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(baseUrl + "/sdk/test/api/game_list/", params, headers, new HttpCallBackImpl() {
            @Override
            public final void onFail(int failCode, String message) {
                listener.error(failCode, "getGameList error");
            }

            @Override
            public final void onSuccess(WLHttpBase response) {
                listener.succes(DeviceUtils2.toJsonSafe(response.getData()));
            }
        });
    }

    @Override
    public final void activate(Application application, String baseUrl, String code, String deviceId, String type, WLCGResultListener listener) {
        // The guard is inverted here: the request is sent only when connected, otherwise control
        // falls through to the network error at the end.
        if (DeviceUtils2.isNetworkConnected(application)) {
            Map map = new HashMap<>();
            map.put("requestTime", String.valueOf(currentTimeSeconds()));
            map.put("deviceId", deviceId);
            map.put("code", code);
            map.put("type", type);
            map.put("os", Build.VERSION.RELEASE);
            map.put("osCategory", "MB");
            // Posted without the token header, since this is the call that obtains the token.
            HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJson(baseUrl + "/sdk/test/api/activation", map, new HttpCallBackImpl<WLHttpBase<String>>() {
                @Override
                public final void onFail(int i, String message) {
                    listener.error(i, message);
                }

                @Override
                public final void onSuccess(WLHttpBase<String> response) {
                    String data = response.getData();
                    try {
                        // getString throws JSONException when "token" is absent, so such a
                        // response goes to the error branch and the previous token is kept.
                        JSONObject json = new JSONObject(data);
                        // Keep the session token for the requests that send it as a header
                        SdkApiClient.this.token = json.getString("token");
                        // The raw data string is passed on, and only after the token is stored, so
                        // a listener that immediately calls another method already sends the new
                        // token.
                        listener.succes(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures report failCode with the stack trace text instead of any
                        // server code.
                        listener.error(SdkApiClient.this.failCode, DeviceUtils2.getStackTrace(e));
                    }
                }
            });
            // Returning here keeps the offline error from also firing once the request has been
            // queued.
            return;
        }
        listener.error(this.networkErrorCode, "网络异常，请检查网络");
    }

    @Override
    public final void getLatestVersion(Application application, String baseUrl, String packageName, WLCGResultListener listener) {
        // Parameters are built before the connectivity check in this method; when offline they are
        // simply discarded.
        Map params = new HashMap();
        params.put("requestTime", String.valueOf(currentTimeSeconds()));
        params.put("packName", packageName);
        if (!DeviceUtils2.isNetworkConnected(application)) {
            listener.error(this.networkErrorCode, "网络异常，请检查网络");
            return;
        }
        Map headers = new HashMap();
        headers.put("token", this.token);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(baseUrl + "/sdk/test/api/get_new_version", params, headers, new HttpCallBackImpl() {
            @Override
            public final void onFail(int failCode, String message) {
                listener.error(failCode, "getLaseVersion error");
            }

            @Override
            public final void onSuccess(WLHttpBase response) {
                listener.succes(DeviceUtils2.toJsonSafe(response.getData()));
            }
        });
    }

    @Override
    public final void getConfig(Application application, String baseUrl, WLCGResultListener listener) {
        if (!DeviceUtils2.isNetworkConnected(application)) {
            listener.error(this.networkErrorCode, "网络异常，请检查网络");
            return;
        }
        Map params = new HashMap();
        params.put("requestTime", String.valueOf(currentTimeSeconds()));
        Map headers = new HashMap();
        headers.put("token", this.token);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(baseUrl + "/sdk/test/api/get_config/", params, headers, new HttpCallBackImpl() {
            @Override
            public final void onFail(int failCode, String message) {
                listener.error(failCode, "getConfig error");
            }

            @Override
            public final void onSuccess(WLHttpBase response) {
                listener.succes(DeviceUtils2.toJsonSafe(response.getData()));
            }
        });
    }

    /**
     * Milliseconds are divided down to seconds and narrowed to int before being widened to long;
     * for example 1,700,000,000,123 ms becomes 1,700,000,000, which fits in int and is returned
     * unchanged.
     */
    public static long currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
