/*
 * Runs as a bound service that fetches OAID, VAID and AAID on request through an identifier SDK
 * reached only by reflection, and sends the results back over a Messenger. A MSG_REQUEST carrying
 * a certificate starts loadMsaSdk, which loads the native library, calls initCert, then calls
 * initSdk with a reflective listener proxy. The proxy callback or a 5-second timeout builds one
 * MSG_REPLY bundle from the shared oaid/vaid/aaid fields. Progress goes out as MSG_EVENT messages
 * through initListener. Both kinds of message go only to the replyTo of the latest incoming
 * message, so nothing is sent before a client has written.
 */
package com.landaren.platform.oaidkit

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process

import com.bun.miitmdid.interfaces.IIdentifierListener

import com.getkeepsafe.relinker.ReLinker

import app.oaid.OaidInitCallback

import logger.OAIDLogger

import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean

internal class OAIDLoadService : Service() {

    /**
     * messenger通信
     */
    private var replyMessenger: Messenger? = null

    /**
     * oaid
     */
    private var oaid = ""

    /**
     * vaid
     */
    private var vaid = ""

    /**
     * aaid
     */
    private var aaid = ""

    /**
     * 加载结束
     */
    private val loadFinished = AtomicBoolean(false)

    /**
     * 当前请求序号
     */
    private var requestId = 0

    /**
     * 回调给主进程消息
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val data = msg.data
            replyMessenger = msg.replyTo
            val pid = Process.myPid()
            OAIDLogger.info("oaid-service receive msg ${msg.what}, child process id: $pid")
            if (msg.what == MSG_REQUEST) {
                //收到请求消息后进行初始化
                val cert = data.getString(CERT_KEY) ?: ""
                // The reply reads the id fields at the moment loadMsaSdk finishes, whether from
                // the SDK, an error path or the timeout.
                loadMsaSdk(cert) {
                    val replyData = Bundle().apply {
                        putString(OAID_KEY, oaid)
                        putString(VAID_KEY, vaid)
                        putString(AAID_KEY, aaid)
                        putInt(PID_KEY, pid)
                    }
                    val replyMsg = Message.obtain().apply {
                        what = MSG_REPLY
                        this.data = replyData
                    }
                    try {
                        // A failed send, such as one to a client that has gone away, is only
                        // printed and is not retried.
                        replyMessenger?.send(replyMsg)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }
        }
    }
    private val messenger = Messenger(handler)

    /**
     * Turns each event into a MSG_EVENT bundle holding the enum name, result and message, sent to
     * the current replyMessenger.
     */
    private val initListener = object : OaidInitCallback {
        override fun onOaidInit(event: OAIDInitEvent, result: String, msg: String) {
            val eventMsg = Message.obtain().apply {
                what = MSG_EVENT
                val eventData = Bundle().apply {
                    putString(EVENT_KEY, event.name)
                    putString(RESULT_KEY, result)
                    putString(MSG_KEY, msg)
                }
                data = eventData
            }
            try {
                replyMessenger?.send(eventMsg)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Forwards the stack trace of any uncaught exception to the client as an event, then hands
        // it to the previous default handler if one existed.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            initListener.onOaidInit(OAIDInitEvent.ON_UNCAUGHT_EXCEPTION, "", e.stackTraceToString())
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e)
            }
        }
        return messenger.binder
    }

    /**
     * 设置异常
     */
    private fun setErrorCode(code: Int) {
        // Writes the same marker to all three ids, e.g. 1008004 gives "error_1008004", which
        // isValidOaid rejects.
        oaid = "error_$code"
        vaid = "error_$code"
        aaid = "error_$code"
    }

    /**
     * 初始化证书
     */
    private fun initCert(context: Context, cert: String) {
        try {
            // Calls the static InitCert(Context, String); a failure records an error, but loading
            // still goes on to initSdk, which may overwrite the ids.
            val clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val method = clazz.getMethod("InitCert", Context::class.java, String::class.java)
            method?.invoke(null, context, cert)
        } catch (t: Throwable) {
            OAIDLogger.error("init cert error", t)
            setErrorCode(1008004)
        }
    }

    /**
     * 是否有效oaid
     */
    private fun isValidOaid(oaid: String): Boolean {
        // Examples: "" and "error_1008005" are invalid, and any other non-empty string is valid.
        return oaid.isNotEmpty() && !oaid.startsWith("error_")
    }

    /**
     * 初始化oaid sdk
     */
    @Suppress("RemoveRedundantSpreadOperator")
    private fun initSdk(context: Context, resultAction: () -> Unit) {
        var resultCode = 0
        // Uses the listener interface from one package and falls back to the other; it is null
        // only if neither can be loaded.
        val listenerClass: Class<*>? = try {
            IIdentifierListener::class.java
        } catch (t: Throwable) {
            try {
                com.bun.supplier.IIdentifierListener::class.java
            } catch (t: Throwable) {
                OAIDLogger.warn("IIdentifierListener not found", t)
                null
            }
        }
        var clazz: Class<*>? = try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
        } catch (t: Throwable) {
            OAIDLogger.error("MdidSdkHelper not found", t)
            null
        }
        // Without either class the load finishes at once with 1008001, and no INIT_RESULT event is
        // sent.
        if (listenerClass == null || clazz == null) {
            setErrorCode(1008001)
            resultAction()
            return
        }
        // Stays 0 if the field is missing or unreadable, and is reported as the ON_GET_VERSION
        // message.
        var versionCode = 0
        try {
            val field = clazz.getDeclaredField("SDK_VERSION_CODE")
            field.isAccessible = true
            versionCode = field.getInt(null)
        } catch (t: Throwable) {
            // ignore
        }
        initListener.onOaidInit(OAIDInitEvent.ON_GET_VERSION, "", "$versionCode")
        try {
            // Every call on this proxy, whatever the method, is handled as an identifier result.
            val handler = Proxy.newProxyInstance(
                listenerClass.classLoader,
                arrayOf(listenerClass)
            )
            { proxy, method, args ->
                try {
                    var support = false
                    // Handles two callback shapes: a single supplier argument, whose isSupported()
                    // gives support, or (Boolean, supplier), where the first argument is the flag;
                    // e.g. (true, supplier) gives support = true.
                    val idSupplier = if (args!!.size < 2) args[0]!! else args[1]!!
                    val clazz = idSupplier.javaClass
                    support = if (args.size < 2) {
                        clazz.getMethod("isSupported").invoke(idSupplier) as? Boolean ?: false
                    } else {
                        args[0] as? Boolean ?: false
                    }
                    if (support) {
                        initListener.onOaidInit(OAIDInitEvent.ON_GET_OAID, "", "get oaid.")
                        // OAID is required, so a failure here jumps to the outer catch; VAID and
                        // AAID are optional, and a failure leaves them at their previous values.
                        oaid = clazz.getMethod("getOAID").invoke(idSupplier) as String
                        try {
                            vaid = clazz.getMethod("getVAID").invoke(idSupplier) as String
                            aaid = clazz.getMethod("getAAID").invoke(idSupplier) as String
                        } catch (t: Throwable) {
                            // ignore
                        }
                        initListener.onOaidInit(
                            OAIDInitEvent.OAID_RESULT,
                            if (isValidOaid(oaid)) "success" else "fail",
                            "oaid result: $oaid",
                        )
                        resultAction()
                    } else {
                        setErrorCode(1008005)
                        resultAction()
                    }
                } catch (t: Throwable) {
                    // resultCode is read when the callback runs: it is 0 if InitSdk has not
                    // returned yet, giving "error_0".
                    setErrorCode(resultCode)
                    OAIDLogger.error("oaid-service get oaid error", t)
                    resultAction()
                }
                return@newProxyInstance null
            }
            try {
                // Tries the three-argument InitSdk first; any Exception, such as a missing
                // overload, falls back to the variant with four boolean flags.
                val method = clazz.getMethod(
                    "InitSdk",
                    Context::class.java,
                    Boolean::class.java,
                    listenerClass
                )
                resultCode =
                    method.invoke(null, context, true, handler) as Int
            } catch (e: Exception) {
                val initMethod = clazz.getMethod(
                    "InitSdk",
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    listenerClass
                )
                resultCode = initMethod.invoke(
                    null,
                    context,
                    true,
                    true,
                    true,
                    true,
                    handler
                ) as Int
            }
        } catch (t: Throwable) {
            // Any failure, including one in the fallback, finishes with 1008006; resultCode stays
            // 0, so INIT_RESULT is still sent as "fail".
            OAIDLogger.error("init oaid sdk error", t)
            setErrorCode(1008006)
            resultAction()
        }

        // Maps InitSdk's return code to a readable message; unmatched codes, including 0, get the
        // generic text.
        val resultMsg = when (resultCode) {
            1008610 -> "成功"
            1008611 -> "不支持的厂商"
            1008612 -> "不支持设备"
            1008613 -> "加载配置文件出错"
            1008614 -> "回调中"
            1008615 -> "反射出错"
            1008616 -> "oaid证书异常"
            else -> "其他原因"
        }
        // Only 1008610 counts as "success", and 1008614 is reported as "unknown" because the ids
        // are still to arrive through the callback.
        val resultFlag = when (resultCode) {
            1008610 -> "success"
            1008614 -> "unknown"
            else -> "fail"
        }
        initListener.onOaidInit(OAIDInitEvent.INIT_RESULT, resultFlag, "init result: $resultMsg")
    }

    /**
     * 加载oaid sdk
     */
    private fun loadMsaSdk(cert: String, resultAction: () -> Unit) {
        // Re-arms delivery for this request and captures its id for the timeout check.
        loadFinished.set(false)
        val currentRequestId = ++requestId
        // Whichever of this action and the timeout runs first wins the compareAndSet, and later
        // calls do nothing.
        val finishAction = {
            if (loadFinished.compareAndSet(false, true)) {
                resultAction()
                OAIDLogger.info("oaid-service load msa sdk finish")
            }
        }
        // 设置超时时间
        Handler(Looper.getMainLooper()).postDelayed({
            if (currentRequestId == requestId) {
                onLoadTimeout(resultAction)
            }
        }, 5000L)
        try {
            // A library load failure records 1008002 but does not stop initCert and initSdk, which
            // may still overwrite it.
            ReLinker.log { message ->
                OAIDLogger.info(message)
            }.loadLibrary(applicationContext, "msaoaidsec")
        } catch (t: Throwable) {
            OAIDLogger.error("load oaid so error", t)
            setErrorCode(1008002)
        }
        initCert(applicationContext, cert)
        initSdk(applicationContext, finishAction)
    }

    /**
     * 加载超时
     */
    private fun onLoadTimeout(resultAction: () -> Unit) {
        // E.g. if no callback has arrived within 5 s, all ids become "error_1008007" and the reply
        // is sent.
        if (loadFinished.compareAndSet(false, true)) {
            setErrorCode(1008007)
            resultAction()
            OAIDLogger.info("oaid-service load msa sdk finish after timeout")
        }
    }


    companion object {

        // 发送反射请求oaid消息
        const val MSG_REQUEST = 0x65

        // 返回oaid消息
        const val MSG_REPLY = 0x66

        // 回调事件消息
        const val MSG_EVENT = 0x67

        const val CERT_KEY: String = "cert"
        const val OAID_KEY: String = "oaid"
        const val VAID_KEY: String = "vaid"
        const val AAID_KEY: String = "aaid"
        const val PID_KEY: String = "pid"
        const val EVENT_KEY: String = "event"
        const val RESULT_KEY: String = "result"
        const val MSG_KEY: String = "msg"

    }
}
