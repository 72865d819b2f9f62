package com.landaRen.sdk.platform.callback

/** Told when the SDK's init is done (also when the config could not be fetched). */
interface InitCallback {
    fun onSuccess()
}
