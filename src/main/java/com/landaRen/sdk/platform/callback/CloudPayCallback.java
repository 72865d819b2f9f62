package com.landaRen.sdk.platform.callback;

/** The result of a cloud platform pay: a pay result, or WeChat not installed. */
public interface CloudPayCallback extends PayCallback {
    void onWechatNotInstall();
}
