package com.torvinor.framework

/** The game's listener for the results of the string commands it sent the legacy gateway. */
interface ComboCallback {
    fun onResult(funcName: String?, data: String?)
}
