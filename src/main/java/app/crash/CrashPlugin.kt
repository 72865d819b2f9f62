/*
 * Configures xCrash from a CrashConfig and routes each captured Java, native or ANR crash first to
 * metadata writing and then to an upload task. Setup happens in pause(), while start() does
 * nothing. pause() copies config.enabled into the mutable enabled flag, installs the xCrash
 * handlers and callbacks, and, when enabled, schedules a DumpCheckTask with the configured
 * timeout. Every xCrash callback calls crashHappen. crashHappen serialises the caller's custom
 * attributes to JSON and hands them to CrashExtraDataWriter; its finish lambda then submits either
 * AnrUploadTask or CrashUploadTask on TaskExecutor. The enabled flag is read at crash time, so
 * setEnableReport controls uploads but not the metadata written into the log.
 */
package app.crash

import android.content.Context
import com.landaren.astrolabe.crash_plugin.CrashType
import org.json.JSONObject
import app.component.BaseComponent
import customdata.CallerCustomData
import crash.upload.AnrUploadTask
import crash.upload.CrashUploadTask
import crash.upload.DumpCheckTask
import app.logging.LoggerBridge
import aerial.log.LoggerProvider
import app.crash2.CrashTrackManager
import com.landaren.astrolabe.core.common.Params
import core.CrashCaptureState
import core.TaskExecutor
import xcrash.ICrashCallback
import xcrash.XCrash

class CrashPlugin(config: CrashConfig) : BaseComponent() {
    private val config: CrashConfig
    private val customData: CallerCustomData
    /**
     * Stays false until pause() runs, so any crash reported before then gets its metadata written
     * but is not uploaded.
     */
    private var enabled: Boolean = false

    /**
     * Read from CallerCustomData on every access, so each crash sees the values added up to that
     * moment.
     */
    val customAttributes: Map<String, String>
        get() = customData.getAttributes()

    override val name: String
        get() = TAG

    override val id: Int
        get() = 1006

    override val title: String
        get() = "1.6.2"

    override fun start() {}

    override fun stop() {}

    override fun pause() {
        LoggerProvider.logger.i(TAG, "init CrashPlugin start")
        // A null context returns before xCrash is configured and leaves enabled false.
        if (context == null) {
            LoggerProvider.logger.e(TAG, "init failed, context == null")
            return
        }
        enabled = config.enabled
        // Handlers are installed even when config.enabled is false. Crashes are still captured and
        // annotated, and only the uploads are skipped.
        configureXcrash(context!!, config)
        if (enabled) {
            DumpCheckTask.schedule2(this, this.config.timeoutMillis)
        }
        LoggerProvider.logger.i(TAG, "init CrashPlugin finish")
    }

    override fun destroy() {}


    fun crashHappen(type: Enum<CrashType>, logPath: String?, emergency: String?, callback: CrashCallback?) {
        LoggerProvider.logger.i(TAG, "crashHappen: type: " + type.name + ", path: " + logPath + ", emergency: " + emergency)
        val extraDataHandler = CrashExtraDataWriter()
        // JSONObject escapes "/" as "\/", and the replace undoes this. For example, {"p":"a\/b"}
        // becomes {"p":"a/b"} before it is stored as the CustomData section.
        val extraData = JSONObject(customAttributes).toString().replace("\\/", "/")
        extraDataHandler.handleCrash(context, logPath, type, extraData) {
            // This return only leaves the lambda. CrashExtraDataWriter still reports the file size
            // afterwards.
            if (!enabled) {
                LoggerProvider.logger.i(TAG, "enableReport is false, skip crash upload")
                return@handleCrash
            }
            if (type == CrashType.ANR) {
                TaskExecutor.getExecutor().submit(AnrUploadTask(this@CrashPlugin, logPath, emergency, type, callback))
            } else {
                TaskExecutor.getExecutor().submit(CrashUploadTask(this@CrashPlugin, logPath, emergency, type, callback))
            }
        }
    }

    fun setEnableReport(enable: Boolean) {
        enabled = enable
    }


    /**
     * Values added here appear in the CustomData section of every later crash through
     * customAttributes.
     */
    fun addCustomData(name: String?, value: String?) {
        customData.setCustomData(name, value)
    }

    companion object {
        private const val TAG = "CrashPlugin"
        private const val pageHistoryKey = "PageHistory"
    }

    /**
     * Runs after the property initialisers above and assigns the two properties that have no
     * initialiser of their own.
     */
    init {
        this.config = config
        customData = CallerCustomData()
    }

    private fun configureXcrash(context: Context, config: CrashConfig) {
        val xcrashConfig = XCrash.InitParameters()
        if (config.enableJava) {
            xcrashConfig.enableJavaCrashHandler()
        } else {
            xcrashConfig.disableJavaCrashHandler()
        }
        if (config.enableNative) {
            xcrashConfig.enableNativeCrashHandler()
        } else {
            xcrashConfig.disableNativeCrashHandler()
        }
        val exceptionState = CrashCaptureState
        // Crash capture counts as enabled when either the Java or the native handler is on. ANR
        // capture is tracked separately just below.
        exceptionState.setCrashEnabled(config.enableJava || config.enableNative)
        if (config.enableAnr) {
            xcrashConfig.enableAnrCrashHandler()
            exceptionState.setAnrEnabled(true)
        } else {
            xcrashConfig.disableAnrCrashHandler()
            exceptionState.setAnrEnabled(false)
        }
        xcrashConfig.setAppVersion(Params.App.appVersionName)
        xcrashConfig.setLogDir(null)
        xcrashConfig.setLogger(LoggerBridge(LoggerProvider.logger))
        // All three callbacks forward the same config.callback and differ only in the CrashType
        // they pass to crashHappen.
        xcrashConfig.setJavaCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                crashHappen(CrashType.JAVA, logPath, emergency, config.callback)
            }
        })
        xcrashConfig.setNativeCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                crashHappen(CrashType.NATIVE, logPath, emergency, config.callback)
            }
        })
        xcrashConfig.setAnrCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                crashHappen(CrashType.ANR, logPath, emergency, config.callback)
            }
        })
        xcrashConfig.setNativeDumpMap(false)
        xcrashConfig.setNativeDumpNetwork(false)
        xcrashConfig.setJavaDumpNetworkInfo(false)
        xcrashConfig.setAnrCheckProcessState(true)
        // -3: native handler could not be initialised, -2: native library could not be loaded
        val ret = XCrash.init(context, xcrashConfig)
        // Only the two codes named above are reported. Any other return value is not checked here.
        if (ret == -3) {
            CrashTrackManager.INSTANCE.reportError("err_init_native_init_failed")
        } else if (ret == -2) {
            CrashTrackManager.INSTANCE.reportError("err_init_load_so_failed")
        }
    }
}
