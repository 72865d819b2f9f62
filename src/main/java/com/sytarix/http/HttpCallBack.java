package com.sytarix.http;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request sent through HttpRequestProtocol: transport failures go to onFailure with
 * -1104 (timeout) or -1103, every HTTP response (any status) to onResponse.
 */
public interface HttpCallBack {

    void onFailure(Call call, int code, String msg);

    void onResponse(Call call, Response response);
}
