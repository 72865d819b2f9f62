/*
 * Receives the outcome of an SDK payment through one of five callbacks, and only onSuccess carries
 * an extra map. The interface extends Serializable, so an implementation can be written out with
 * Java serialization.
 */
package com.landaren.zennorio.interfaces

import androidx.annotation.Keep
import java.io.Serializable

/**
 * SDK支付的回调
 */

@Keep
interface SdkPayCallback : Serializable {
    companion object {
        const val EXCEPTION_ERR_CODE = "errCode"
        const val EXCEPTION_ERR_MSG = "errMsg"
    }

    /**
     * 支付成功
     */
    fun onSuccess(errCode: Int, errMsg: String?, withoutChannel: Map<String, Any?>?)

    /**
     * 支付失败
     */
    fun onFailed(errCode: Int, errMsg: String?)

    /**
     * 支付取消
     */
    fun onCancel(errCode: Int, errMsg: String?)

    /**
     * 未安装微信
     */
    fun onWechatNotInstall()

    /**
     * 未知错误
     */
    fun onUnknown(errMsg: String?)

}
