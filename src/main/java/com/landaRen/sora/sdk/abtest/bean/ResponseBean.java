package com.landaren.sora.sdk.abtest.bean;

/**
 * Envelope of an experiment service answer; retcode 0 is success.
 */
public class ResponseBean<T> {
    private int retcode = -1;
    private String message;
    private T data;

    public int getRetcode() { return retcode; }
    public String getMessage() { return message; }
    public T getData() { return data; }

    public boolean isSuccess() { return retcode == 0; }
}
