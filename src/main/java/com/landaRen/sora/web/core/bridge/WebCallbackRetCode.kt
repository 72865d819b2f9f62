/*
 * Numeric status codes for bridge callbacks, where the bridge sends NOT_FOUND's 404 as retcode.
 */
package com.landaren.sora.web.core.bridge

enum class WebCallbackRetCode(val code: Int) {

    // 0成功
    SUCCESS(0),

    //未登录（登录失效）
    NO_LOGIN(-100),

    //参数错误
    PARAMSFAIL(400),

    //没有权限，状态码403
    AUTHFAIL(403),

    //不存在的方法调用，状态码404
    NOT_FOUND(404),

    ERROR(500)
}
