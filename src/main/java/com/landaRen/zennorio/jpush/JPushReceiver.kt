/*
 * Receives JPush SDK callbacks and mostly just logs them through Logger. Tapping a notification
 * launches the app. A command result with code 10000 carries a vendor push token, which is logged
 * beside a vendor name chosen from its platform code. Five overrides call super before logging;
 * the notification, command, connection and register callbacks do not.
 */
package com.landaren.zennorio.jpush

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import app.log.Logger

/**
 * ----------说明----------
 * 作用描述：极光推送接收器
 */
class JPushReceiver:JPushMessageReceiver(){
    /**
     * Does not call super; the app is opened only when a context is supplied.
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        Logger.info("[onNotifyMessageOpened] " + message)
        if (context != null) {
            openApp(context)
        }
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        // Custom messages are only logged here; nothing is displayed or stored.
        super.onMessage(context, customMessage)
        Logger.debug("[onMessage] -> " + customMessage)

    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        Logger.debug("[onAliasOperatorResult] -> " + jPushMessage)


    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        Logger.debug("[onTagOperatorResult] " + jPushMessage)

    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
        Logger.debug("[onCheckTagOperatorResult] " + jPushMessage)


    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        Logger.debug("[onCommandResult] " + cmdMessage)
        // Any other command code, or a null message, ends after the log line above, and a null
        // extra bundle is skipped by the safe call.
        if (cmdMessage != null && cmdMessage.cmd == 10000) { // 10000 代表收到厂商 token 回调
            cmdMessage.extra?.let {
                val token = it.getString("token")
                // A bundle with no platform key reads as 0 and lands in the else branch; for
                // example platform 2 is logged under 华为, while 7 is unlisted and also gives
                // unkown.
                val platform = it.getInt("platform")
                // platform
                // width 1	小米
                // width 2	华为
                // width 3	魅族
                // width 4	OPPO
                // width 5	VIVO
                // width 6	ASUS
                // width 8	FCM
                val platformName = when (platform) {
                    1 -> "小米"
                    2 -> "华为"
                    3 -> "魅族"
                    4 -> "OPPO"
                    5 -> "VIVO"
                    6 -> "ASUS"
                    8 -> "FCM"
                    else -> "unkown"
                }
                // The token is logged in full together with the vendor name.
                Logger.info("获取到 ${platformName} 的token:${token}")

            }

        }
    }


    override fun onConnected(context: Context?, isConnected: Boolean) {
        // The connection flag is logged with the registration ID read at that moment.
        Logger.debug("[onConnected] $isConnected，${JPushInterface.getRegistrationID(context)}")

    }

    override fun onRegister(context: Context?, registrationId: String?) {
        // Expects a non-null id; otherwise the !! throws before anything is logged.
        Logger.debug("[onRegister] ${registrationId!!}")

    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage)

        Logger.debug("[onMobileNumberOperatorResult] " + jPushMessage)


    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        Logger.debug("[onNotifyMessageDismiss] ${message!!}")

    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        Logger.debug("[onNotifyMessageArrived] ${message!!}")
    }

    /**
     * A notification tap brings the app up through its launcher entry (the splash), as a new
     * task since a receiver has no activity. (The original called an obfuscated helper here.)
     */
    private fun openApp(context: Context) {
        // If this package has no launcher activity, the method returns quietly and the tap does
        // nothing further.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
