/*
 * Turns a plain-text permission reply into a Boolean for resultCallback. Null, and any string
 * other than exactly "0", gives false.
 */
package com.torvinor.module.voice

/**
 * 请求语音权限的结果回调, 返回"0"表示已授权
 */
internal class AudioPermissionOsCallback(
    private val resultCallback: (Boolean) -> Unit
) : PlainTextInvokeCallback() {

    override fun callbackPlainText(result: String?) {
        if (result == "0") {
            resultCallback(true)
        } else {
            resultCallback(false)
        }
    }
}
