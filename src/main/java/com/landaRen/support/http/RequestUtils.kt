/*
 * Serializes a parameter map to a JSON request body without HTML escaping.
 */
package com.landaRen.support.http

import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object RequestUtils {
    fun generateRequestBody(params: Map<String, Any>): RequestBody {
        val gson = GsonBuilder().disableHtmlEscaping().create()

        var json = ""
        try {
            // If serialization throws, json stays empty and an empty body is sent.
            json = gson.toJson(params)
        } catch (e: Exception) {
        }

        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        return json.toRequestBody(mediaType)
    }
}
