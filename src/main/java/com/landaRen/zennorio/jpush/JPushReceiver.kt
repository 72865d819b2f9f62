package com.landaren.zennorio.jpush

import android.content.Context

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import d.h.b.b.m.d0
import d.h.b.b.m.o

/**
 * ----------说明----------
 * 作用描述：极光推送接收器
 */
class JPushReceiver:JPushMessageReceiver(){
    /**
     * Does not call super; d0.b runs only when a context is supplied.
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        o.c("[onNotifyMessageOpened] " + message)
        if (context != null) {
            d0.b(context)
        }
    }

    /**
     * Calls super before logging, unlike onNotifyMessageOpened and onCommandResult.
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        o.a("[onMessage] -> " + customMessage)

    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        o.a("[onAliasOperatorResult] -> " + jPushMessage)


    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        o.a("[onTagOperatorResult] " + jPushMessage)

    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
        o.a("[onCheckTagOperatorResult] " + jPushMessage)


    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        o.a("[onCommandResult] " + cmdMessage)
        // Only command 10000 is handled; a null extra bundle skips the log entirely.
        if (cmdMessage != null && cmdMessage.cmd == 10000) { // 10000 代表收到厂商 token 回调
            cmdMessage.extra?.let {
                val token = it.getString("token")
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
                o.b("获取到 ${platformName} 的token:${token}")

            }

        }
    }


    override fun onConnected(context: Context?, isConnected: Boolean) {
        o.a("[onConnected] $isConnected，${JPushInterface.getRegistrationID(context)}")

    }

    override fun onRegister(context: Context?, registrationId: String?) {
        // A null registrationId throws here instead of being logged.
        o.a("[onRegister] ${registrationId!!}")

    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage)

        o.a("[onMobileNumberOperatorResult] " + jPushMessage)


    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        // A null message throws here instead of being logged.
        o.a("[onNotifyMessageDismiss] ${message!!}")

    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        // A null message throws here instead of being logged.
        o.a("[onNotifyMessageArrived] ${message!!}")
    }

}
