package com.landaren.combo.bridge

import android.app.Activity

/** The way from the SDK back to the game: the game's activity and its message channel. */
interface ITransferBridge {
    fun init(activity: Activity)

    fun currentActivity(): Activity?

    fun sendMessage(gameObject: String, methodName: String, message: String)
}
