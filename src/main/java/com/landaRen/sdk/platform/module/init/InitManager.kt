/*
 * Runs SDK startup and carries a few shared helpers. init starts a debug-only local socket
 * listener that takes auto-login credentials, applies any InitConfig cached in preferences, then
 * requests a fresh config over the network and caches and applies whatever arrives. init reports
 * success to its callback whether or not the request succeeds. The object also holds an overrides
 * map for string lookups and passes bind, real-name and user-center notifications on to every
 * callback registered with LoginManager.
 */
package com.landaRen.sdk.platform.module.init

import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.InitConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboResponseCallback as ComboInitResponseCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.net.ServerSocket
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

object InitManager {
    /**
     * Set true at the end of init; initSocket checks it, so the listener thread is started only by
     * calls made before init has finished once.
     */
    private var isInit = false

    /**
     * Thread-safe map that getString reads and getS returns directly.
     */
    private var overrides = ConcurrentHashMap<String, String>()
    private val listener = object : ActivityManager.OnActivityListener {
        override fun onActivityEmpty() {
        }
    }

    /**
     * Kotlin runs an object's init block on first access, so the listener is registered the first
     * time InitManager is touched.
     */
    init {
        ActivityManager.getInstance().setActivityEmptyListener(listener)
    }

    @Throws(IOException::class)
    private fun getTextMsg(reader: DataInputStream): String {
        // The message format is an 8-byte big-endian length read with readLong, followed by that
        // many bytes; a negative length or one above Int.MAX_VALUE is rejected.
        val len = reader.readLong()
        println("len = $len")
        if (len < 0 || len > Int.MAX_VALUE) {
            throw IOException("invalid message length: $len")
        }
        val content = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        var remaining = len
        // Reads in chunks of at most 8192 bytes; for a length of 20000 the reads are up to 8192,
        // 8192 and 3616 bytes. If the stream ends early, the loop stops and returns the bytes
        // received so far.
        while (remaining > 0) {
            val count = reader.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            if (count < 0) {
                break
            }
            content.write(buffer, 0, count)
            remaining -= count
        }
        // Bytes are decoded with the platform default charset.
        val msd = String(content.toByteArray())
        println("msd received")
        return msd
    }

    // Debug builds only: listens on a local port for auto-login credentials sent as JSON.
    private fun initSocket() {
        // Only debuggable builds start the listener, and only while isInit is false.
        if (ApplicationUtils.isDebug(ComboApplication.getContext()) && !isInit) {
            LogUtils.d("init socket")
            Thread {
                var socket: ServerSocket? = null
                try {
                    // Binds local port 30000; connections are accepted and handled one at a time
                    // on this single thread.
                    socket = ServerSocket(30000)
                    while (true) {
                        val incoming = socket.accept()
                        try {
                            val dis = DataInputStream(incoming.getInputStream())
                            val message = getTextMsg(dis)
                            LogUtils.d("get message before")
                            // An empty message skips to the next connection, and the finally block
                            // still closes the accepted socket.
                            if (TextUtils.isEmpty(message)) {
                                continue
                            }
                            LogUtils.d("get message")
                            val bodyJson = JSONObject(message)

                            // getString throws JSONException if either key is missing, which ends
                            // the accept loop through the outer catch.
                            val username = bodyJson.getString("username")
                            val password = bodyJson.getString("password")
                            LoginManager.getInstance().autoUsername = username
                            LoginManager.getInstance().autoPassword = password

                            val out = incoming.getOutputStream()
                            // The reply is a fixed UTF-8 string written before the output stream
                            // is closed.
                            out.write("成功".toByteArray(Charset.forName("utf-8")))

                            out.close()
                        } finally {
                            incoming.close()
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // On an I/O or JSON error, the server socket is closed before initSocket is
                    // called again, so the port can be rebound; that call rechecks the debug and
                    // isInit conditions.
                    if (socket != null) {
                        try {
                            socket.close()
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                    initSocket()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    if (socket != null) {
                        try {
                            socket.close()
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                    initSocket()
                }
            }.start()
        }
    }

    fun init(initCallback: InitCallback) {
        initSocket()
        val mdkConfig = MDKConfig.getInstance()
        if (mdkConfig.activity != null) {
            // The cached config is applied first, so config values are available before the
            // network response comes back.
            val savedConfig = PreferenceTools.getString(mdkConfig.activity, "mdk_init_config")
            if (!TextUtils.isEmpty(savedConfig)) {
                val initConfig = GsonUtils.toBean(savedConfig, InitConfig::class.java)
                mdkConfig.setInitConfig(initConfig)
            }
        }

        // The request carries game_key and client as query parameters, added through sortQueries,
        // along with the common headers.
        val loadConfig = ComboNetClient.default_().requestWithUrlId("loadConfig")
            .withRequestConfig { builder ->
                builder.sortQueries(
                    "game_key" to MDKConfig.getInstance().gameConfig.gameKey,
                    "client" to SDKInfo.clientType.toString()
                )
                ComboNetClient.fullCommonHeader(builder)
            }

        // enqueue returns immediately, so isInit becomes true before either callback method runs.
        loadConfig.enqueue(object : ComboInitResponseCallback<InitConfig>() {
            override fun onSuccess(data: InitConfig?) {
                // A null body leaves both the cache and the current config unchanged but still
                // counts as success.
                if (data == null) {
                    initCallback.onSuccess()
                    return
                }
                LogUtils.d("init config:" + data)
                val json = GsonUtils.toString(data)
                val mdkConfig = MDKConfig.getInstance()
                if (mdkConfig.activity != null) {
                    PreferenceTools.saveString(
                        mdkConfig.activity,
                        "mdk_init_config",
                        json
                    )
                }
                mdkConfig.setInitConfig(data)
                initCallback.onSuccess()
            }

            override fun onFailure(errorCode: Int, throwable: Throwable) {
                // Failures are also reported as success, so startup goes on with whatever config
                // was cached or already set.
                initCallback.onSuccess()
            }
        })

        isInit = true
    }

    fun isInit(): Boolean {
        return true
    }

    fun getString(key: String): String? {
        // Returns the override for key if there is one, otherwise key itself; "title" with no
        // override returns "title".
        var res: String? = key
        if (overrides.containsKey(key)) {
            res = overrides[key]
        }
        return res
    }

    fun getS(): Map<String, String> {
        return overrides
    }

    fun callBindCallback(data: String?) {
        // Each of the three notify methods calls every callback in LoginManager's notifyCallbacks,
        // in that collection's iteration order.
        val callbacks = LoginManager.getInstance().notifyCallbacks
        for (callback in callbacks) {
            callback.onBindPhoneNotify(data)
        }
    }

    fun callRealNameCallback(data: String?) {
        val callbacks = LoginManager.getInstance().notifyCallbacks
        for (callback in callbacks) {
            callback.onRealNameNotify(data)
        }
    }

    fun callUserCenterCallback(uid: String?, token: String?, userId: String?) {
        val callbacks = LoginManager.getInstance().notifyCallbacks
        for (callback in callbacks) {
            callback.onBindUserCenterNotify(uid, token, userId)
        }
    }
}
