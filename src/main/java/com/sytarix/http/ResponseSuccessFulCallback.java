/*
 * Turns OkHttp's raw outcome into two callbacks posted through HttpUtils.runOnMainThread:
 * onCallbackSuccess with the body text for a 2xx reply with a non-empty body, and onFail with a
 * code and message otherwise. onResponse reads the body once, then routes non-2xx replies and
 * empty 2xx bodies through onFailure, which logs the URL before posting onFail. The constructor
 * records the first type argument of the runtime class's generic superclass, when there is one,
 * for getClassType.
 */
package com.sytarix.http;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description 主要搞定泛型反射,取得子类声明的泛型参数类型.
 */
public abstract class ResponseSuccessFulCallback implements HttpCallBack {

    private static final String TAG = HttpUtils.logTag("Callback");

    /**
     * Set only when the runtime class's direct superclass is parameterized; e.g. Bar extends
     * Foo<User>, where Foo extends this class, gives User, while a direct subclass of this
     * non-generic class leaves null.
     */
    public Type classType;

    public ResponseSuccessFulCallback() {

        try {
            // getClass() is the runtime subclass, not this abstract class.
            Type genericSuperclass = getClass().getGenericSuperclass();
            if (genericSuperclass != null && genericSuperclass instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
                Type t = parameterizedType.getActualTypeArguments()[0];
                classType = t;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("HttpCallBackImpl", e.getLocalizedMessage());
        }

    }

    public Type getClassType() {
        return classType;
    }

    public abstract void onCallbackSuccess(Call call, String result);


    public abstract void onFail(int code, String msg);

    @Override
    public void onFailure(Call call, final int code, final String msg) {
        // The URL is only for the log; if reading it fails, the message shows null and the
        // callback still runs.
        String url = null;
        try {
            url = call.request().url().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onFailure," + "url=" + url + "," + "code=" + code + "," + "msg=" + msg);
        //调用失败回调.
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onFail(code, msg);
            }
        });

    }

    @Override
    public void onResponse(final Call call, Response response) {
        String result = null;
        try {
            // string() reads and closes the body, so it is read once here; a read failure leaves
            // result null, which the checks below treat as empty text or a missing message.
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response.isSuccessful()) {
            // A 2xx with empty text is reported as failure code -1101, not as success.
            if (TextUtils.isEmpty(result)) {
                onFailure(call, -1101, "result string is null");
            } else {
                final String content = result;
                //调用成功回调.
                HttpUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onCallbackSuccess(call, content);
                    }
                });

            }
        } else {
            int errCode = response.code();
            // Keeps the HTTP status as the code and prefers the server's text as the message; e.g.
            // a 404 with body "not found" ends in onFail(404, "not found").
            String errMsg = (result != null) ? result : "response no successFul";
            onFailure(call, errCode, errMsg);
        }
    }

}
