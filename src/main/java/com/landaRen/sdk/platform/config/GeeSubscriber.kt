/*
 * Callback contract that pairs a JSON key with a success handler receiving an optional string.
 */
package com.landaRen.sdk.platform.config

import org.json.JSONObject

interface GeeSubscriber {
    val geeKey: JSONObject

    fun onSuccess(value: String?)
}
