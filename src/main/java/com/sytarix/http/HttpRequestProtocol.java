/*
 * Request methods that report back through an HttpCallBack instead of returning a value. They
 * cover GETs with optional query arguments and headers, JSON posts built from a map or a ready
 * string, and form posts. They also cover multipart form posts that carry files. getOkHttpClient
 * exposes the OkHttp client the implementation uses.
 */
package com.sytarix.http;

import java.io.File;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The request calls the SDK and the app make; HttpRequestFactory hands out one implementation per
 * timeout profile.
 */
public interface HttpRequestProtocol {

    OkHttpClient getOkHttpClient();

    void get(String url, HttpCallBack callback);

    void get(String url, Map<String, String> args, HttpCallBack callback);

    void getWithHeaders(String url, Map<String, String> args, Map<String, String> headers, HttpCallBack callback);

    void postJson(String url, Map<String, String> params, HttpCallBack callback);

    void postJson(String url, String json, HttpCallBack callback);

    void postJsonWithHeaders(String url, String json, Map<String, String> headers, HttpCallBack callback);

    void postJsonWithHeaders(String url, Map<String, String> args, Map<String, String> headers, HttpCallBack callback);

    void postParams(String url, Map<String, String> params, HttpCallBack callback);

    void postParamsWithHeaders(String url, Map<String, String> params, Map<String, String> headers, HttpCallBack callback);

    void postParamsWithHeadersAndFiles(String url, String tag, Map<String, String> params, Map<String, String> headers, Map<String, File> files, HttpCallBack callback);
}
