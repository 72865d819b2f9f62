/*
 * Holds the UGC agreement API paths, the server error codes that mark a token as expired or
 * invalid, and the retcode values reported to the approve callback.
 */
package com.landaren.combo.ugc

internal object UgcConst {

    // ugc api code
    const val UGC_TOKEN_EXPIRED_CODE = -1000434 // 过期
    const val UGC_TOKEN_INVALID_CODE = -1000433 // 非法

    // approve回调接口retcode码
    const val UGC_TOKEN_INVALID_CALLBACK_RET_CODE = -2 // token过期或非法
    const val UGC_USER_REFUSE_CALLBACK_RET_CODE = -1 // 用户拒绝
    const val UGC_USER_AGREE_CALLBACK_RET_CODE = 0 // 用户同意
    const val UGC_HISTORY_AGREE_CALLBACK_RET_CODE = 1 // 说明用户之前已经同意过了，不需要再确认了

    // UGC api path
    const val FETCH_STATUS_URL_PATH ="ugc_gateway/v1/bbs/agreement/status"
    const val APPROVE_URL_PATH = "ugc_gateway/v1/bbs/agreement/approve"

    /**
     * True for either -1000433 or -1000434.
     */
    fun isTokenInvalid(retcode: Int)
            = retcode == UGC_TOKEN_INVALID_CODE || retcode == UGC_TOKEN_EXPIRED_CODE
}
