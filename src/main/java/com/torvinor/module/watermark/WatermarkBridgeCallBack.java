/*
 * Callback for a watermark result: the wrapped bytes on success, or an error code and reason on
 * failure.
 */
package com.torvinor.module.watermark;

public interface WatermarkBridgeCallBack {
    public void onSuccess(WatermarkByteArrayBridgeWrapper wrapper);
    public void onFailed(int code, String reason);
}
