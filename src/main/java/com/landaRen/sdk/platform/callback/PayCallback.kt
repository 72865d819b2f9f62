package com.landaRen.sdk.platform.callback

/**
 * The result of a pay flow. The int says which pay way (1 Alipay, 2 WeChat, 3 Huabei, 0 none);
 * success also carries the user data the SDK keeps for the game.
 */
interface PayCallback {
    fun onSuccess(payType: Int, msg: String?, userData: Map<String, Any?>?)

    fun onFailed(payType: Int, msg: String?)

    fun onCancel(payType: Int, msg: String?)

    fun onUnknown(msg: String?)
}
