/*
 * Turns each public get or post call into an asynchronous OkHttp request and hands its outcome to
 * an HttpCallBack. The public methods only prepare a URL or body (query string, JSON from
 * GsonUtils, form pairs or multipart parts). Most then pass it to one of three private senders;
 * the multipart method builds and sends its request directly. Each sender builds a Request through
 * HttpUtils, enqueues it on the client from getOkHttpClient(), and passes failure or response to
 * callbackError or callbackSuccess. Subclasses supply the client, normally starting from
 * createOkHttpBuilder. OkHttp runs the callbacks on its own background threads, not the caller's.
 */
package com.sytarix.http;

import com.eldanex.storage.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class AbstractHttpRequest implements HttpRequestProtocol {

    /**
     * Sends a GET with no body; headers may be null, and HttpUtils.newRequestBuilder drops entries
     * whose key or value is empty.
     */
    private void _getWithHeaders(String finalUrl, Map<String, String> headers, final HttpCallBack callback) {
        final okhttp3.Call call = getOkHttpClient().newCall(HttpUtils.newRequestBuilder(finalUrl, headers).build());
        // enqueue returns at once; onFailure covers network errors and timeouts, while every HTTP
        // status, 4xx and 5xx included, arrives in onResponse.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    private void _postJsonWithHeaders(String finalUrl, String json, Map<String, String> headers, final HttpCallBack callback) {
        // The JSON string is sent as given with a UTF-8 JSON media type; the Map overloads
        // serialize through GsonUtils first.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = HttpUtils.newRequestBuilder(finalUrl, headers).post(body).build();
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    /**
     * HttpUtils.buildFormRequest form-encodes the params; a null array gives an empty form.
     */
    private void _postParamsWithHeaders(String finalUrl, HttpParam[] params, Map<String, String> headers, final HttpCallBack callback) {
        Request request = HttpUtils.buildFormRequest(finalUrl, params, headers);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }

    /**
     * With no callback the failure is dropped; otherwise it becomes a numeric code plus the
     * exception text.
     */
    private void callbackError(Call call, HttpCallBack callback, Exception e) {
        if (callback == null) {
            return;
        }
        callback.onFailure(call, errCode(e), errMsg(e));
    }

    private void callbackSuccess(Call call, HttpCallBack callback, Response response) {
        // Without a callback nobody reads the response, so it is closed here to free its
        // connection; when a callback exists, that callback owns the response and must close it.
        if (callback == null) {
            response.close();
            return;
        }
        callback.onResponse(call, response);
    }

    // -1104: socket timeout, -1103: any other failure
    private int errCode(Exception e) {
        return e instanceof SocketTimeoutException ? -1104 : -1103;
    }

    /**
     * Gives "_null" for a null exception; otherwise the exception's class name and message.
     */
    private String errMsg(Exception e) {
        return e == null ? "_null" : e.toString();
    }

    /**
     * Returns an unbuilt builder so subclasses can add timeouts and other settings before build();
     * clsSimpleName only labels the debug log.
     */
    public OkHttpClient.Builder createOkHttpBuilder(String clsSimpleName) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Redirects that switch between HTTPS and HTTP are not followed.
        builder.followSslRedirects(false);
        // 调试模式下的参数监听
        if (HttpUtils.isDebugMode2()) {
            // Debug mode is read once, when the builder is made, so a client that is already built
            // keeps the logging it started with.
            builder.addInterceptor(new LogInterceptor(clsSimpleName));
        }
        return builder;
    }

    @Override
    public void get(String url, final HttpCallBack callback) {
        _getWithHeaders(url, null, callback);
    }

    @Override
    public void get(String url, Map<String, String> args, final HttpCallBack callback) {
        // HttpUtils.appendQuery puts args into the query string; a null or empty map leaves the
        // URL unchanged.
        _getWithHeaders(HttpUtils.appendQuery(url, args), null, callback);
    }

    @Override
    public void getWithHeaders(String url, Map<String, String> args, Map<String, String> headers, final HttpCallBack callback) {
        _getWithHeaders(HttpUtils.appendQuery(url, args), headers, callback);
    }

    @Override
    public void postJson(String url, Map<String, String> params, HttpCallBack callback) {
        _postJsonWithHeaders(url, GsonUtils.toJSONString(params), null, callback);
    }

    @Override
    public void postJson(String url, String json, HttpCallBack callback) {
        _postJsonWithHeaders(url, json, null, callback);
    }

    @Override
    public void postJsonWithHeaders(String url, String json, Map<String, String> headers, final HttpCallBack callback) {
        _postJsonWithHeaders(url, json, headers, callback);
    }

    @Override
    public void postJsonWithHeaders(String url, Map<String, String> args, Map<String, String> headers, HttpCallBack callback) {
        _postJsonWithHeaders(url, GsonUtils.toJSONString(args), headers, callback);
    }

    @Override
    public void postParams(String url, Map<String, String> params, final HttpCallBack callback) {
        _postParamsWithHeaders(url, HttpUtils.toNameValuePairs(params), null, callback);
    }

    @Override
    public void postParamsWithHeaders(String url, Map<String, String> params, Map<String, String> headers, final HttpCallBack callback) {
        _postParamsWithHeaders(url, HttpUtils.toNameValuePairs(params), headers, callback);
    }

    @Override
    public void postParamsWithHeadersAndFiles(String url, String tag, Map<String, String> params, Map<String, String> headers, Map<String, File> files, final HttpCallBack callback) {
        // Multipart does not use the private senders because its body carries files and the
        // request may carry a tag; its enqueue and callback handling are the same.
        Request request = HttpUtils.buildMultipartRequest(url, tag, HttpUtils.toNameValuePairs(params), headers, files);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(call, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callbackSuccess(call, callback, response);
            }
        });
    }
}
