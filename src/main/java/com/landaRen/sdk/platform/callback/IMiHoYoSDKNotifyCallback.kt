package com.landaRen.sdk.platform.callback

/**
 * IMiHoYoSDKNotifyCallback
 * 通知回调
 */
interface IMiHoYoSDKNotifyCallback {
    /**
     * 切换账号通知
     */
    fun onAccountSwitch()

    /**
     * 实名认证通知
     */
    fun onRealNameNotify(realName: String?)

    /**
     * 绑定手机通知
     */
    fun onBindPhoneNotify(phone: String?)

    /**
     * 打开绑定页
     */
    fun onOpenBind()

    /**
     * 绑定用户中心通知
     */
    fun onBindUserCenterNotify(idCard: String?, phone: String?, gameUid: String?)
}
