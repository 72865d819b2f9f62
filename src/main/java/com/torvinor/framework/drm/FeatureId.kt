/*
 * Constant feature keys, in the string form that DrmManager.isGray takes and reports as
 * feature_id.
 */
package com.torvinor.framework.drm

object FeatureId {

    //在登录后初始化Log.上报
    const val INIT_LOG_AFTER_LOGIN = "initLogAfterLogin"

    //在登录前初始化Log.上报
    const val INIT_LOG_BEFORE_LOGIN = "initLogBeforeLogin"

    const val IS_GOOGLE_PAY_V2 = "isGooglePayV2"//是否要开启谷歌支付的新接口2
}
