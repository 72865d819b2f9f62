/*
 * Static helpers shared by the request classes: building OkHttp requests (plain, form and
 * multipart) from URLs, header maps and HttpParam arrays, turning maps into query strings or
 * HttpParam arrays, and running work on the Android main thread. Every request builder here
 * handles headers the same way: a null map is allowed, and entries whose key or value is empty are
 * skipped. isDebugMode2 reads its flag from the HttpRequestFactory singleton.
 */
package com.sytarix.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpUtils {

    /**
     * Makes log tags from a class name, for example "WL_Http[getIsp]".
     */
    public static final String logTag(String clsSimpleName) {
        return "WL_Http[" + clsSimpleName + "]";
    }

    public static String appendQuery(String url, Map<String, String> args) {
        StringBuilder array = new StringBuilder();
        array.append(url + "?");
        if (args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                array.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            // 去除结尾的分隔符 '&'
            url = array.toString().substring(0, array.toString().length() - 1);
        }
        return url;
    }

    public static Request.Builder newRequestBuilder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                    builder.addHeader(key, val);
                }
            }
        }
        return builder;
    }

    /**
     * Form fields become parts with no content type. Each file becomes a part whose type is
     * guessed from its file name, with application/octet-stream as the fallback. A null params
     * array gives no field parts.
     */
    public static Request buildMultipartRequest(String url, String tag, HttpParam[] params, Map<String, String> headers, Map<String, File> files) {
        if (params == null) {
            params = new HttpParam[0];
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (HttpParam param : params) {
            RequestBody body = RequestBody.create(null, param.getValue());
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""), body);
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                String key = entry.getKey();
                File file = entry.getValue();
                // Entries with an empty key or a null file are skipped instead of causing a
                // failure.
                if (TextUtils.isEmpty(key) || file == null) continue;
                String fileName = file.getName();
                String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(fileName);
                if (contentTypeFor == null) {
                    contentTypeFor = "application/octet-stream";
                }
                RequestBody fileBody = RequestBody.create(MediaType.parse(contentTypeFor), file);
                // addUnsafeNonAscii lets a file name with non-ASCII characters into the header,
                // which the plain add method would reject.
                builder.addPart(new Headers.Builder().addUnsafeNonAscii("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"").build(), fileBody);
            }
        }
        RequestBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                    requestBuilder.addHeader(key, val);
                }
            }
        }
        // The tag is attached only when it is non-empty, so a null or empty tag leaves the request
        // with none.
        if (!TextUtils.isEmpty(tag)) {
            requestBuilder.tag(tag);
        }
        return requestBuilder.build();
    }

    public static Request buildFormRequest(String url, HttpParam[] params, Map<String, String> headers) {
        if (params == null) {
            params = new HttpParam[0];
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (HttpParam param : params) {
            builder.add(param.getKey(), param.getValue());
        }
        FormBody formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                    requestBuilder.addHeader(key, val);
                }
            }
        }
        return requestBuilder.build();
    }

    /**
     * Created when the class loads and bound to the main Looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable act) {
        // On the main thread the action runs at once and synchronously; from any other thread it
        // is queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            act.run();
        } else {
            mainHandler.post(act);
        }
    }

    public static boolean isDebugMode2() {
        return HttpRequestFactory.getInstance().isDebugMode();
    }

    /**
     * Copies entries in the map's iteration order; a null map gives an empty array, never null.
     */
    public static HttpParam[] toNameValuePairs(Map<String, String> params) {
        if (null == params) {
            return new HttpParam[0];
        }
        HttpParam[] nvps = new HttpParam[params.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nvps[index++] = new HttpParam(entry.getKey(), entry.getValue());
        }
        return nvps;
    }
}
