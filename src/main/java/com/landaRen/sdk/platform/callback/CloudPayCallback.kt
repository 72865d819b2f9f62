package com.landaRen.sdk.platform.callback

/** The result of a cloud platform pay. */
interface CloudPayCallback {
    fun onSuccess(orderCode: Int, msg: String?, productInfo: Map<String?, Any?>?)

    fun onFailed(errorCode: Int, msg: String?)

    fun onCancel(cancelCode: Int, msg: String?)

    fun onWechatNotInstall()

    fun onUnknown(msg: String?)
}
