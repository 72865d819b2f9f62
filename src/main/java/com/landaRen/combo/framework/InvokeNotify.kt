package com.landaren.combo.framework

import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONObject

/** Sends an event that no command asked for, such as a red point or a closed page, to the game. */
object InvokeNotify {
    const val ON_NOTIFY = "OnNotify"

    fun notify(event: String, params: String?) {
        val message = JSONObject().put("event", event).put("params", params ?: "")
        TransferBridgeFactory.loadITransferBridge().sendMessage("MiHoYoSDK", ON_NOTIFY, message.toString())
    }
}
