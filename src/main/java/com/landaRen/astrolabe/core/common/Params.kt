/*
 * Holds the context and config params given to init and derives app identity values from them
 * lazily. Each App value uses a non-empty configured field first, and otherwise falls back to a
 * string resource or a fixed default. Every lazy caches its first result, so init must run before
 * any value is read; a read before init keeps the fallback for the rest of the process.
 */
package com.landaren.astrolabe.core.common

import android.annotation.SuppressLint
import android.content.Context
import com.landaren.astrolabe.core.Astrolabe
import aerial.log.LoggerProvider
import activitytrack.DeviceInfo2
import java.util.UUID

@SuppressLint("StaticFieldLeak")
internal object Params {
    private var mParams: Astrolabe.ConfigParams? = null

    private var mContext: Context? = null

    /**
     * Replaces both references on each call, but lazy values already read keep their earlier
     * results.
     */
    fun init(context: Context, params: Astrolabe.ConfigParams) {
        mContext = context
        mParams = params
    }
    object App {
        val symbolId: String by lazy {
            mParams?.symbolId?.let {
                if (it.isNotEmpty()) {
                    return@lazy it
                }
            }
            loadKeeperParam("symbol_upload_plugin_symbol_id")
        }

        val appId: String by lazy {
            mParams?.appId?.let {
                if (it.isNotEmpty()) {
                    return@lazy it
                }
            }
            loadKeeperParam("symbol_upload_plugin_appId")
        }

        /**
         * Has no resource fallback, so a blank or missing configured secret gives an empty string.
         */
        val appSecret: String by lazy {
            mParams?.appSecret?.let {
                if (it.isNotEmpty()) {
                    return@lazy it
                }
            }
            ""
        }

        val buildId: String by lazy {
            loadKeeperParam("symbol_upload_plugin_buildId")
        }

        /**
         * Random for each process and fixed after its first read.
         */
        val lifecycleId: String by lazy {
            UUID.randomUUID().toString()
        }

        val appVersionName: String by lazy {
            mParams?.appVersion?.let {
                if (it.isNotEmpty()) {
                    return@lazy it
                }
            }
            DeviceInfo2.AppInfo.versionName
        }

        val area: String by lazy {
            mParams?.area?.value ?: "cn"
        }

        val compileType: String by lazy {
            mParams?.compileType?.value ?: "release"
        }

        // Reads a string resource by name; empty when there is no context or the lookup fails.
        fun loadKeeperParam(key: String): String = try {
            mContext?.run {
                // An unknown key gives identifier 0, so getString throws and the catch returns an
                // empty string.
                val identifier = resources.getIdentifier(key, "string", packageName)
                resources.getString(identifier)
            } ?: ""
        } catch (e: Exception) {
            LoggerProvider.logger.error("Params", "loadKeeperParam failed, key: $key", e)
            ""
        }

        /**
         * Not cached, so it reflects the params from the latest init call.
         */
        fun globalUseDeviceName(): Boolean {
            return mParams?.useDeviceName ?: false
        }
    }
}
