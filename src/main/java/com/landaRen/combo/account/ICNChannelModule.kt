package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle

/**
 * The account channel of the mainland build, as AccountModule drives it: the common channel
 * calls plus the cloud sub-channel, anti-addiction, token and auto-login calls of this channel.
 */
interface ICNChannelModule : IChannelModule, IGameLifecycle {

    /** Answer of an anti-addiction check. */
    interface IAntiAddictionCallback

    fun antiAddictionIntervalTime(): Long

    fun canAutoLogin(): Boolean

    /**
     * Sets up the cloud sub-channel when the app runs in a cloud session; successAction runs once
     * the channel is ready, failedAction (when given) when it can't be set up.
     */
    fun checkAndInitCloudSubChannel(successAction: () -> Unit, failedAction: (() -> Unit)?)

    fun checkAntiAddiction(callback: IAntiAddictionCallback)

    fun currentAid(): String?

    fun currentCookieToken(resultCallback: (String?) -> Unit)

    fun currentMid(): String?

    fun gameReconnection()

    fun onGameReconnection()

    fun getQrCodeRawData(): HashMap<String, Any>

    fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?)

    fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?)

    fun safeInit(callback: IAccountModule.IAccountModuleInitCallback)
}
