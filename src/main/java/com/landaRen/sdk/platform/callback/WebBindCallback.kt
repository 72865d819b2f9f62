package com.landaRen.sdk.platform.callback

/** Told, when a bind web page closes, what the account now holds (e.g. the bound email). */
interface WebBindCallback {
    fun onResult(data: String?)
}
