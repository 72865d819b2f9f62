/*
 * Routes engine events of type T either to a one-shot callback or to a general notification, and
 * subclasses supply the translation. notify(event) first passes the event to the lazily built
 * report processor, then asks getCallbackType. A non-null type removes the registered callback
 * from IMessageCenter and hands it to dealCallback. Otherwise the event becomes a MessageType and
 * a parameter string tagged with the current role ID, is filtered by checkNeedNotify, wrapped in a
 * VoiceMessage and sent through InvokeNotify. Each concrete method first offers the call to m__m
 * under its own fixed index before running its own body.
 */
package com.torvinor.module.voice.impl

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.voice.api.message.CallbackType
import com.torvinor.module.voice.api.message.IMessageCenter
import com.torvinor.module.voice.api.message.MessageType
import com.torvinor.module.voice.api.message.VoiceMessage
import com.torvinor.module.voice.utils.eventreport.AbstractEventReportProcessor
import com.torvinor.module.voice.utils.eventreport.IEventReportInterface
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

abstract class AbstractVoiceMessageCenter<T> : IMessageCenter {
    companion object {
        const val UID_LISTS = "uid_list"

        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Built on first access by calling the subclass's getReport. The same processor instance then
     * serves both notify and getMessageReport for the life of this center.
     */
    private val reportProcessor: AbstractEventReportProcessor<T> by lazy {
        return@lazy getReport()
    }

    abstract fun getReport(): AbstractEventReportProcessor<T>

    abstract fun getMessageType(event: T): MessageType

    abstract fun getMessageParam(type: MessageType, event: T, roleId: String): String

    abstract fun getCallbackType(event: T): CallbackType?

    abstract fun dealCallback(type: CallbackType, event: T, callback: IInvokeCallback)

    open fun getLogFunctionName(type: MessageType, data: T): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return runtimeDirector.invocationDispatch(4, this, arrayOf<Any?>(type, data)) as String
        }
        return type.name
    }

    open fun checkNeedNotify(params: String, type: MessageType): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(5, this, arrayOf<Any?>(params, type)) as Boolean
        }
        // Default filter: EVENT_VOX_OTHER events and empty parameter strings are dropped. For
        // example, any other type with params "" returns false and is only logged.
        return type != MessageType.EVENT_VOX_OTHER && params.isNotEmpty()
    }

    override fun getMessageReport(): IEventReportInterface {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(3, this, EmptyArgs.EMPTY) as IEventReportInterface
        }
        return reportProcessor
    }

    fun notify(event: T) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(event))
            return
        }
        reportProcessor.notify(event)
        val callbackType = getCallbackType(event)
        ComboLog.d("VOX, MessageCenter Callback: callbackType: $callbackType")
        // 如果callback存在，直接解除callback回调监听
        if (callbackType != null) {
            // If no callback is registered for this type, removeCallback yields null and the event
            // stops here. It never falls through to the general notification path.
            val callback = IMessageCenter.removeCallback(callbackType) ?: return
            dealCallback(callbackType, event, callback)
            return
        }
        // 没有callback，进行普通监听
        val uuid = SDKData.instance.gameData.roleId
        val type = getMessageType(event)
        val params = getMessageParam(type, event, uuid)
        ComboLog.d("VOX, MessageCenter Notify: type: $type, params: $params, uid: $uuid")
        // 过滤不需要通知的事件
        if (checkNeedNotify(params, type)) {
            // This resolves to the private notify(VoiceMessage) overload, not a recursive call to
            // notify(event).
            notify(buildMsg(type, params))
        } else {
            // Filtered events are only logged, under the subclass's function name or, by default,
            // the enum name.
            ComboLog.d("logFunctionName:${getLogFunctionName(type, event)}, params:${params}")
        }
    }

    private fun buildMsg(type: MessageType, params: String): VoiceMessage {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6, this, arrayOf<Any?>(type, params)) as VoiceMessage
        }
        return VoiceMessage(type.event, params)
    }

    private fun notify(voiceMessage: VoiceMessage) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, arrayOf<Any?>(voiceMessage))
            return
        }
        InvokeNotify.notify(voiceMessage.event, voiceMessage.params)
    }
}
