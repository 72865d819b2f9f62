/*
 * Turns a parameter map into a JSON request body. Every public entry point ends in the
 * three-argument complete, which writes game_key into the caller's own map, adds a sign built from
 * the map and the app key when asked, copies any ext entries over, and serializes the map with
 * Gson as UTF-8 JSON. Because the map is changed in place, callers' maps keep game_key and sign
 * afterwards. Each method first consults the static runtimeDirector and returns
 * invocationDispatch's result when its index is redirected.
 */
package com.landaRen.sdk.platform.common.utils

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class HttpCompleteUtils {
    companion object {
        var runtimeDirector: RuntimeDirector? = null
        /**
         * Signed body with no extra entries.
         */
        fun completeSign(params: MutableMap<String, Any?>): RequestBody {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOf<Any>(params)) as RequestBody
            } else complete(params, true)
        }

        /**
         * Signed body; ext entries are added after signing.
         */
        fun completeSign(params: MutableMap<String, Any?>, ext: Map<String, Any?>): RequestBody {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                runtimeDirector.invocationDispatch(2, this, arrayOf(params, ext)) as RequestBody
            } else complete(params, ext, true)
        }

        /** The extension form the models call: params.completeNotSign(). */
        @JvmName("completeNotSignOf")
        fun MutableMap<String, Any?>.completeNotSign(): RequestBody = completeNotSign(this)

        /**
         * Unsigned body; game_key is still added.
         */
        fun completeNotSign(params: MutableMap<String, Any?>): RequestBody {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, arrayOf<Any>(params)) as RequestBody
            } else complete(params, false)
        }

        /** The same for a map typed narrower (e.g. a HashMap<String, String>); it is filled in place too. */
        @JvmName("completeSignAny")
        @Suppress("UNCHECKED_CAST")
        fun completeSign(params: Map<String, *>): RequestBody = completeSign(params as MutableMap<String, Any?>)

        /**
         * Unsigned counterpart of completeSignAny, reaching the same path through a cast.
         */
        @JvmName("completeNotSignAny")
        @Suppress("UNCHECKED_CAST")
        fun completeNotSign(params: Map<String, *>): RequestBody = completeNotSign(params as MutableMap<String, Any?>)

        fun complete(params: MutableMap<String, Any?>, needSign: Boolean): RequestBody {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, arrayOf(params, needSign)) as RequestBody
            } else complete(params, null, needSign)
        }

        fun complete(
            params: MutableMap<String, Any?>,
            ext: Map<String, Any?>?,
            needSign: Boolean
        ): RequestBody {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                return runtimeDirector.invocationDispatch(3, this, arrayOf(params, ext, needSign)) as RequestBody
            }
            // Written first so game_key is part of the sign input; any game_key the caller set is
            // overwritten.
            params["game_key"] = MDKConfig.getInstance().gameConfig.gameKey
            if (needSign) {
                // The sign covers the map as it stands: the caller's entries plus game_key.
                params["sign"] = Tools.sign(params, MDKConfig.getInstance().gameConfig.appKey)
            }
            // Extras are merged after signing, so they are not covered by the sign and may replace
            // any key, sign and game_key included.
            if (ext != null) {
                for ((key, value) in ext) {
                    params[key] = value
                }
            }
            // The body holds every entry now in the map, sign and extras included.
            return GsonUtils.toString(params)
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
    }
}
