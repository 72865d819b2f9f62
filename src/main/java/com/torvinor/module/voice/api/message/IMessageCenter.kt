/*
 * Keeps at most one pending callback per CallbackType in a map shared by every implementation.
 * Each registered callback is stored wrapped in VoiceTimeOutCallbackWrapper together with its type
 * and an optional timeout hook.
 */
package com.torvinor.module.voice.api.message

import com.torvinor.module.voice.VoiceTimeOutCallbackWrapper
import com.torvinor.module.voice.utils.eventreport.IEventReportInterface
import com.landaren.combo.base.IInvokeCallback

interface IMessageCenter {
    fun getMessageReport(): IEventReportInterface

    companion object{
        private val callbackMap = LinkedHashMap<CallbackType, IInvokeCallback>()
        @JvmStatic
        fun registerCallback(type: CallbackType, callback: IInvokeCallback,timeoutCallback: ((Int) -> Unit)? = null) {
            val current = callbackMap[type]
            // A repeat registration for the same type first reports code -100 to the earlier
            // callback, which the next line then overwrites.
            current?.callback(-100, "repeat call function:${callback.invokeName()}")
            callbackMap[type] = VoiceTimeOutCallbackWrapper(callback, type, timeoutCallback)
        }
        @JvmStatic
        fun removeCallback(type:CallbackType):IInvokeCallback?{
            // Returns the stored wrapper rather than the callback that was registered, and frees
            // the type for a new registration.
            return callbackMap.remove(type)
        }
        @JvmStatic
        fun hasJobRunning(type:CallbackType):Boolean{
            // A type counts as running until its entry is removed or cleared.
            return getCallback(type) != null
        }
        @JvmStatic
        fun removeAllCallback(){
            callbackMap.clear()
        }
        @JvmStatic
        fun getCallback(type:CallbackType):IInvokeCallback?{
            return callbackMap[type]
        }
    }
}
