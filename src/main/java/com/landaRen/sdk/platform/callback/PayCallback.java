package com.landaRen.sdk.platform.callback;

import java.util.Map;

/**
 * The result of an SDK pay. payType is the pay way (1 Alipay, 2 WeChat, 3 Huabei; 0 when no way
 * was chosen yet); userData carries the account data a guest bind refreshed.
 */
public interface PayCallback {
    void onSuccess(int payType, String msg, Map<String, Object> userData);

    void onFailed(int payType, String msg);

    void onCancel(int payType, String msg);

    void onUnknown(String msg);
}
