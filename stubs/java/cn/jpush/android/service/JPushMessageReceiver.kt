/*
 * onReceive maps six broadcast actions to one callback each. as? turns a missing or other-typed
 * message extra into null. Every callback is empty by default. The JPush SDK reports alias, tag,
 * mobile-number and command results through the five matching callbacks; this stub's onReceive
 * never calls them.
 */
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

/**
 * Stand-in for the JPush SDK's message receiver. The SDK delivers its events as broadcasts to
 * this receiver and turns them into the callbacks below; the stand-in does the same for the
 * notification and message events (message object in EXTRA_MESSAGE).
 */
abstract class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = intent.getSerializableExtra(EXTRA_MESSAGE)
        when (intent.action) {
            ACTION_NOTIFICATION_OPENED -> onNotifyMessageOpened(context, message as? NotificationMessage)
            ACTION_NOTIFICATION_ARRIVED -> onNotifyMessageArrived(context, message as? NotificationMessage)
            ACTION_NOTIFICATION_DISMISSED -> onNotifyMessageDismiss(context, message as? NotificationMessage)
            ACTION_MESSAGE -> onMessage(context, message as? CustomMessage)
            ACTION_REGISTRATION -> onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID))
            ACTION_CONNECTION -> onConnected(context, intent.getBooleanExtra(EXTRA_CONNECTED, false))
        }
    }

    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {}
    open fun onMessage(context: Context?, customMessage: CustomMessage?) {}
    open fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {}
    open fun onConnected(context: Context?, isConnected: Boolean) {}
    open fun onRegister(context: Context?, registrationId: String?) {}

    companion object {
        const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
        const val ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED"
        const val ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED"
        const val ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED"
        const val ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION"
        const val ACTION_CONNECTION = "cn.jpush.android.intent.CONNECTION"
        const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"
        const val EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID"
        const val EXTRA_CONNECTED = "cn.jpush.android.CONNECTED"
    }
}
