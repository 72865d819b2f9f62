package com.sytarix.http;

/**
 * The JSON reply of the SDK's servers; callers read only its data.
 */
public class WLHttpBase<T> {

    private T data;

    public T getData() {
        return data;
    }
}
