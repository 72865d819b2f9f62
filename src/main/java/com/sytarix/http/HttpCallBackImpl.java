package com.sytarix.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * A callback whose successful body is parsed as the type argument given by the subclass
 * (WLHttpBase when none is given) and handed to onSuccess on the main thread. A body that does not
 * parse goes to onFail with -1102.
 */
public abstract class HttpCallBackImpl<T extends WLHttpBase> extends ResponseSuccessFulCallback {

    public abstract void onSuccess(T response);

    @Override
    @SuppressWarnings("unchecked")
    public void onCallbackSuccess(Call call, String result) {
        Type type = getClassType() != null ? getClassType() : WLHttpBase.class;
        T response;
        try {
            response = (T) new Gson().fromJson(result, type);
        } catch (RuntimeException e) {
            onFail(-1102, String.valueOf(e.getMessage()));
            return;
        }
        onSuccess(response);
    }
}
