/*
 * Adapts GME SDK events to the shared voice message center. Each event maps to an optional
 * callback, to a message type for listeners, and to a string parameter built from its Intent
 * extras. Enter-room and switch-room events resolve the enter-room callback, with result 0 meaning
 * success. Extras are read through the companion's key constants, which the event reporter also
 * uses. Reports come from a GMEEventReporter built on the same SDK context.
 */
package com.torvinor.module.voice.impl.message

import android.content.Intent
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.message.CallbackType
import com.torvinor.module.voice.api.message.MessageType
import com.torvinor.module.voice.impl.AbstractVoiceMessageCenter
import com.torvinor.module.voice.utils.eventreport.AbstractEventReportProcessor
import com.torvinor.module.voice.utils.h5log.H5LogReporter
import com.gme.TMG.ITMGContext
import com.landaren.combo.base.IInvokeCallback
import org.json.JSONArray
import org.json.JSONObject

class GmeVoiceMessageCenter(val sdkContext: IVoiceSDKContext) : AbstractVoiceMessageCenter<GMEVoiceEvent>() {

    companion object {
        const val EVENT_ID = "event_id"
        const val EVENT_RESULT = "result"
        const val EVENT_ERROR = "error_info"
        const val EVENT_USER_LIST = "user_list"
    }

    override fun getCallbackType(event: GMEVoiceEvent): CallbackType? {
        return when (event.type) {
            // Switch-room is answered through the same enter-room callback as a fresh enter.
            ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM -> CallbackType.CALLBACK_ENTER_ROOM
            ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM -> CallbackType.CALLBACK_EXIT_ROOM
            else -> null
        }
    }

    override fun getMessageType(event: GMEVoiceEvent): MessageType {
        return when (event.type) {
            ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE -> {
                // event_id 1 means users joined and 2 means users left; other ids, or a missing id
                // defaulting to 0, fall back to the generic message.
                when (event.data.getIntExtra(EVENT_ID, 0)) {
                    1 -> MessageType.EVENT_VOX_OTHER_USER_ENTER
                    2 -> MessageType.EVENT_VOX_OTHER_USER_EXIT
                    else -> MessageType.EVENT_VOX_OTHER
                }
            }
            ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT -> MessageType.EVENT_VOX_ROOM_DISCONNECTED
            ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_RECONNECT_SUCCESS -> MessageType.EVENT_VOX_ROOM_RECONNECTED
            else -> MessageType.EVENT_VOX_OTHER
        }
    }

    override fun getLogFunctionName(type: MessageType, event: GMEVoiceEvent): String {
        // Joins the message type's event field and the SDK enum name with an underscore.
        return "${type.event}_${event.type.name}"
    }

    override fun getMessageParam(type: MessageType, event: GMEVoiceEvent, uid: String): String {
        return when (type) {
            MessageType.EVENT_VOX_OTHER_USER_ENTER, MessageType.EVENT_VOX_OTHER_USER_EXIT -> {
                val userList = event.data.getStringArrayExtra(EVENT_USER_LIST)
                if (userList == null || userList.isEmpty()) {
                    ""
                } else {
                    // Report every user in the update except the local one
                    val newUserList = mutableListOf<String>()
                    userList.forEach {
                        if (it != uid) {
                            newUserList.add(it)
                        }
                    }
                    // For list [a, me, b] and uid me this gives {"uid_list":["a","b"]}; if only
                    // the local user was listed, the parameter is empty.
                    if (newUserList.isEmpty()) {
                        ""
                    } else {
                        JSONObject().apply {
                            put("uid_list", JSONArray(newUserList))
                        }.toString()
                    }
                }
            }
            MessageType.EVENT_VOX_ROOM_DISCONNECTED, MessageType.EVENT_VOX_ROOM_RECONNECTED -> {
                val error = event.data.getStringExtra(EVENT_ERROR)
                // Falls back to a fixed text when the SDK supplied no error info.
                if (error.isNullOrEmpty()) "Room Disconnected or Reconnected" else error
            }
            MessageType.EVENT_VOX_OTHER -> intentToJson(event.data)
        }
    }

    override fun dealCallback(type: CallbackType, event: GMEVoiceEvent, callback: IInvokeCallback) {
        // A missing result defaults to -1, so the callback takes the error path.
        val gmeRetCode = event.data.getIntExtra(EVENT_RESULT, -1)
        val gmeErrorInfo = event.data.getStringExtra(EVENT_ERROR)
        val logMessage = "DealCallback, callbackType: $type, gmeRetCode: $gmeRetCode, gmeErrorInfo: $gmeErrorInfo"
        ComboLog.d("VOX, DealCallback $logMessage")
        if (gmeRetCode == 0) {
            callback.callbackSuccess("Success, msg: ${gmeErrorInfo}")
        } else {
            H5LogReporter.report("DealCallback", logMessage)
            // The error code passed to the caller is always -1; the real SDK code appears only
            // inside the message text.
            callback.callbackErrMsg(-1, "$type: ret: $gmeRetCode, msg: $gmeErrorInfo", "$type: ret: $gmeRetCode, msg: $gmeErrorInfo")
        }
    }

    private fun intentToJson(intent: Intent): String {
        val json = JSONObject()
        runCatching {
            // Without extras the block ends early and an empty JSON object is returned; a failure
            // while reading a value likewise keeps only the entries collected so far.
            val bundle: Bundle = intent.extras ?: return@runCatching null
            for (key in bundle.keySet()) {
                val value = bundle[key]
                // Values are stored as their toString form; null values are left out, since put
                // with null removes the key.
                json.put(key, value?.toString())
            }
        }
        return json.toString()
    }

    override fun getReport(): AbstractEventReportProcessor<GMEVoiceEvent> {
        // A new reporter is created on each call.
        return GMEEventReporter(sdkContext)
    }
}
