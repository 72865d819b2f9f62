/*
 * Callback for failed server requests, with the error code and request URL.
 */
package com.landaRen.support.http

/**
 * @Description: 服务器请求异常监听
 */
interface IOkhttpErrorListener {
    fun onRequestError(errorCode:Int, errorMessage:String?, interfaceURL: String?)
}
