/*
 * Obtains the device OAID, VAID and AAID from an identifier SDK reached only through reflection,
 * and keeps them in memory and in OaidPrefs. init lets only its first call proceed, then starts a
 * background thread. On Android Q or later that thread loads the native library, installs the
 * certificate and calls InitSdk with a dynamic proxy listener. The proxy hands each SDK callback
 * to handleCallback, which reads and persists the ids. A failure at any stage overwrites all three
 * in-memory ids with "error_" plus a code. The getters prefer stored values, and progress goes to
 * the optional callback as OAIDInitEvent stages.
 */
package app.oaid2

import android.content.Context
import android.os.Build
import app.oaid.OaidInitCallback
import oaid.AssetUtils
import oaid.Logger
import oaid.OaidPrefs
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.landaren.platform.oaidkit.OAIDInitEvent
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.jvm.internal.Ref
import com.getkeepsafe.relinker.ReLinker

object OaidHelper {
    // oaid sdk没有加载
    const val CODE_CLASS_MISSING = 1008001

    // 加载oaid so库失败
    const val CODE_SO_LOAD_FAILED = 1008002

    // 系统版本不支持
    const val CODE_UNSUPPORTED_VERSION = 1008003

    // 初始化oaid证书失败
    const val CODE_CERT_FAILED = 1008004

    // 设备不支持获取oaid
    const val CODE_GET_OAID_FAILED = 1008005

    // 调用初始化方法的时候出错
    const val CODE_INIT_SDK_FAILED = 1008006

    @Volatile
    private var initialized = false

    /**
     * In-memory ids start empty and are set either by handleCallback or by setError; each getter
     * falls back to its field when OaidPrefs has nothing.
     */
    private var oaid = ""
    private var vaid = ""
    private var aaid = ""

    private var callback: OaidInitCallback? = null

    /**
     * Clears only the stored ids; the in-memory fields, the callback and the initialized flag are
     * left unchanged, so init still returns early afterwards.
     */
    @JvmStatic
    fun resetState() {
        OaidPrefs.clear()
    }

    @JvmStatic
    fun getAaid(): String {
        val storedAaid = OaidPrefs.getAaid()
        // For example, with nothing stored and a failed library load this returns "error_1008002".
        return if (storedAaid.isEmpty()) aaid else storedAaid
    }

    @JvmStatic
    fun getOaid(): String {
        val storedOaid = OaidPrefs.getOaid()
        return if (storedOaid.isEmpty()) oaid else storedOaid
    }

    @JvmStatic
    fun getVaid(): String {
        val storedVaid = OaidPrefs.getVaid()
        return if (storedVaid.isEmpty()) vaid else storedVaid
    }

    @JvmStatic
    @Synchronized
    fun init(context: Context, callback: OaidInitCallback?, certPem: String?=null) {
        if (initialized) {
            Logger.debug("is already init.")
            return
        }
        // The flag is set before any work runs, so a later init call returns early even if this
        // attempt fails.
        initialized = true
        OaidPrefs.init(context)
        this.callback = callback
        // All SDK work runs off the caller's thread, so results arrive later through the callback
        // and the getters.
        Thread { initInBackground(context, certPem) }.start()
    }

    private fun initInBackground(context: Context, certPem: String?) {
        try {
            callback?.onOaidInit(OAIDInitEvent.ON_INIT, "", "start init.")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // A load failure only records CODE_SO_LOAD_FAILED; certificate and SDK
                    // initialisation are still attempted, and a later error code can overwrite
                    // this one.
                    ReLinker.log(::logMessage).loadLibrary(context, "msaoaidsec")
                } catch (loadEx: Throwable) {
                    Logger.warnWithThrowable("load oaid so error", loadEx)
                    setError(CODE_SO_LOAD_FAILED)
                }
                initCert(context, certPem)
                initSdk(context)
            } else {
                // Below Q the SDK is never touched and the ids become "error_1008003".
                callback?.onOaidInit(OAIDInitEvent.INIT_RESULT, "fail", "not support version.")
                setError(CODE_UNSUPPORTED_VERSION)
            }
        } catch (t: Throwable) {
            // Catches anything the stages above let escape and reports it as a failed init result.
            callback?.onOaidInit(OAIDInitEvent.INIT_RESULT, "fail", t.message ?: "unknown error")
            Logger.warnWithThrowable("init oaid error", t)
        }
    }

    // 打印调试信息的方法
    private fun logMessage(message: String) {
        Logger.debug(message)
    }

    // 处理回调信息的方法
    private fun handleCallback(result: Ref.IntRef, proxy: Any?, method: Method?, args: Array<Any?>): Any? {
        try {
            // Two callback shapes are handled: one argument (the supplier alone, asked isSupported
            // reflectively) or two arguments (a support flag first, then the supplier).
            val idSupplierImpl = if (args.size < 2) {
                args[0]
            } else {
                args[1]
            }
            val supplier = idSupplierImpl!!.javaClass
            val isSupported = if (args.size < 2) {
                java.lang.Boolean.TRUE == supplier.getMethod("isSupported").invoke(idSupplierImpl)
            } else {
                java.lang.Boolean.TRUE == args[0]
            }
            if (isSupported) {
                callback?.onOaidInit(OAIDInitEvent.ON_GET_OAID, "", "get oaid.")
                oaid = supplier.getMethod("getOAID").invoke(idSupplierImpl) as String
                OaidPrefs.setOaid(oaid)
                // VAID and AAID are optional. A failure here keeps the OAID already saved, but if
                // getVAID throws, the AAID is not read.
                try {
                    vaid = supplier.getMethod("getVAID").invoke(idSupplierImpl) as String
                    OaidPrefs.setVaid(vaid)
                    aaid = supplier.getMethod("getAAID").invoke(idSupplierImpl) as String
                    OaidPrefs.setAaid(aaid)
                } catch (t: Throwable) {
                    // vaid/aaid 获取失败时忽略
                }
                // Reports "success" only when isValidId accepts the OAID.
                callback?.onOaidInit(
                    OAIDInitEvent.OAID_RESULT, if (isValidId(oaid)) "success" else "fail",
                    "oaid result: $oaid"
                )
            } else {
                setError(CODE_GET_OAID_FAILED)
            }
        } catch (t: Throwable) {
            // Uses InitSdk's return code as the error code; if the callback fires before InitSdk
            // returns, ret still holds 0, giving "error_0".
            setError(result.element)
            Logger.error("get oaid error", t)
        }
        // Every listener method invoked through the proxy receives null.
        return null
    }

    /**
     * All three ids become one string, e.g. code 1008004 gives "error_1008004" for oaid, vaid and
     * aaid.
     */
    private fun setError(code: Int) {
        vaid = "error_$code"
        oaid = vaid
        aaid = oaid
    }

    /**
     * 初始化oaid证书
     */
    private fun initCert(context: Context, certPem: String?) {
        try {
            val mdidSdkHelperClass: Class<*> = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val initCertMethod = mdidSdkHelperClass.getMethod(
                "InitCert",
                Context::class.java,
                String::class.java
            )
            if (initCertMethod != null) {
                var actualCertPem = certPem
                // With no usable PEM, the certificate is read from an asset named after the
                // package, e.g. package a.b reads "a.b.cert.pem".
                if (certPem == null || certPem.isBlank()) {
                    actualCertPem = AssetUtils.readAsset(context, context.applicationInfo.packageName + ".cert.pem")
                }
                initCertMethod.invoke(null, context, actualCertPem)
            }
        } catch (t: Throwable) {
            Logger.warnWithThrowable("init cert error", t)
            setError(CODE_CERT_FAILED)
        }
    }

    // 初始化oaid sdk并注册回调
    private fun initSdk(context: Context) {
        // Shared with the proxy so handleCallback can reuse InitSdk's return code when reading the
        // ids fails.
        val ret = Ref.IntRef()
        // Tries the listener interface in one package and then another; if neither resolves, the
        // SDK is treated as missing.
        val idSupplierClass: Class<*>? = try {
            IIdentifierListener::class.java
        } catch (e: Throwable) {
            try {
                com.bun.supplier.IIdentifierListener::class.java
            } catch (e: Throwable) {
                Logger.error("IIdentifierListener not found", e)
                null
            }
        }

        val mdidSdkHelperClass: Class<*>? = try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
        } catch (e: ClassNotFoundException) {
            Logger.warnWithThrowable("MdidSdkHelper not found", e)
            null
        }

        if (idSupplierClass == null || mdidSdkHelperClass == null) {
            setError(CODE_CLASS_MISSING)
            return
        }

        try {
            // Each call the SDK makes on this listener is routed into handleCallback along with
            // ret.
            val idSupplier = Proxy.newProxyInstance(
                idSupplierClass.classLoader,
                arrayOf(idSupplierClass)
            ) { proxy: Any?, method: Method?, args: Array<Any?> ->
                handleCallback(ret, proxy, method, args)
            }

            ret.element = try {  // InitSdk(Context, boolean, listener)
                mdidSdkHelperClass.getMethod(
                    "InitSdk",
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    idSupplierClass
                ).invoke(null, context, true, idSupplier) as Int
            } catch (e1: Exception) {  // 回退到带四个布尔参数的 InitSdk
                // Runs when the three-argument InitSdk cannot be found or invoked, passing true
                // for all four flags.
                mdidSdkHelperClass.getMethod(
                    "InitSdk",
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    idSupplierClass
                ).invoke(null, context, true, true, true, true, idSupplier) as Int
            }
        } catch (t: Throwable) {
            Logger.warnWithThrowable("init oaid sdk error", t)
            setError(CODE_INIT_SDK_FAILED)
        }

        // If InitSdk threw, ret stays 0 and falls to the last branch, so the result is reported as
        // "fail".
        val msg = when (ret.element) {
            1008610 -> "成功"
            1008611 -> "不支持的厂商"
            1008612 -> "不支持设备"
            1008613 -> "加载配置文件出错"
            1008614 -> "回调中"
            1008615 -> "反射出错"
            1008616 -> "oaid证书异常"
            else -> "其他原因"
        }
        Logger.debug(msg)
        callback?.onOaidInit(
            OAIDInitEvent.INIT_RESULT,
            when (ret.element) {
                1008610 -> "success"
                // 1008614 means the result is still pending in the callback, so it is neither
                // success nor fail.
                1008614 -> "unknown"
                else -> "fail"
            },
            "init result: $msg"
        )
    }

    /**
     * Rejects empty ids and any value written by setError.
     */
    private fun isValidId(oaid: String): Boolean {
        return oaid.isNotEmpty() && !oaid.startsWith("error_")
    }
}
