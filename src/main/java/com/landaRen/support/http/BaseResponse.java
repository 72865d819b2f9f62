package com.landaRen.support.http;

import com.google.gson.annotations.SerializedName;

/** The envelope of the SDK servers' answers: retcode 0 is success, message says why not. */
public class BaseResponse<T> {
    @SerializedName("retcode")
    private int retCode = -1;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return retCode == 0;
    }

    /** The message a failed answer shows the user. */
    public String getToast() {
        return message != null ? message : "";
    }
}
