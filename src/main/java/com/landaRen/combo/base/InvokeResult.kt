package com.landaren.combo.base

import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * The result of one game-side command. process sends it to the game as
 * {"index": callback id, "data": "{\"ret\", \"msg\", \"data\"[, \"err_msg\"]}"} (data as JSON text) through the
 * transfer bridge.
 */
class InvokeResult(
    @JvmField val invokeIndex: Int,
    @JvmField val invokeName: String,
    @JvmField val returnCode: Int,
    @JvmField val returnMessage: String,
    @JvmField val data: Any?,
    @JvmField val errMsg: String = ""
) {
    /** The dispatch (module) name of the command this result answers; "" when not known. */
    @JvmField
    var dispatchName: String = ""

    fun process(
        invokeIndex: Int,
        invokeName: String,
        returnCode: Int,
        returnMessage: String,
        data: Any?,
        errMsg: String = ""
    ) {
        // A negative index means the caller takes no reply.
        if (invokeIndex < 0) return
        val response = JSONObject()
        response.put("ret", returnCode)
        response.put("msg", returnMessage)
        response.put("data", toJsonValue(data))
        if (errMsg.isNotEmpty()) {
            response.put("err_msg", errMsg)
        }
        val message = JSONObject()
        message.put("index", invokeIndex)
        message.put("data", response.toString())
        TransferBridgeFactory.loadITransferBridge().sendMessage(GAME_OBJECT, ON_INVOKE_RESPONSE, message.toString())
    }

    private fun toJsonValue(data: Any?): Any = when (data) {
        null -> JSONObject()
        is Map<*, *> -> JSONObject(data)
        is Collection<*> -> JSONArray(data)
        is Array<*> -> JSONObject(data.filterIsInstance<Pair<*, *>>().associate { it.first.toString() to it.second })
        else -> data
    }

    companion object {
        const val GAME_OBJECT = "MiHoYoSDK"
        const val ON_INVOKE_RESPONSE = "OnInvokeResponse"
    }
}
