package com.sytarix.http;

/**
 * The JSON reply of the SDK's servers: its result code and its data.
 */
public class WLHttpBase<T> {

    private int code;

    private T data;

    public T getData() {
        return data;
    }

    /**
     * The reply's own result code; 0 means the server handled the request.
     */
    public boolean isResponseSuccess() {
        return code == 0;
    }
}
