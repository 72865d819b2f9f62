/*
 * Singleton fingerprint manager that plugs the local parameter set and host config into the base
 * manager and starts setup on timer threads. Callers call initWithRelyOaid, optionally set a
 * logger, then call start. start pushes the config's environment to the host config and the
 * network engine. It then schedules either the OAID init at once and the config fetch 500 ms
 * later, or the config fetch alone at once. Each task gets its own Timer, cancelled when the task
 * ends.
 */
package deviceid

import android.annotation.SuppressLint
import android.content.Context
import com.landaren.platform.oaidkit.OAIDInitEvent
import com.landaren.platform.sdk.devicefp.NetEngine
import device.info.BaseFingerprintManager
import device.info.FingerprintConfig
import device.info.FingerprintHostConfig
import device.info.FingerprintLogger
import device.info.FingerprintStorage
import java.util.Timer
import java.util.TimerTask
import app.oaid.OaidInitCallback
import app.oaid2.OaidHelper

@SuppressLint("StaticFieldLeak")
object DeviceIdSdk : BaseFingerprintManager() {

    // 是否及时同步oaid
    private var relyOaid = false

    /**
     * Stays null until setLogger runs, so if start comes first, OaidHelper.init receives a null
     * listener.
     */
    private var oaidListener: OaidInitCallback? = null

    private val deviceIdConfig = DeviceIdConfig

    //host provider
    private val hostProvider: FingerprintHostConfig = CnHostProvider

    override val requireParams: DeviceIdConfig
        get() = deviceIdConfig

    override val configProvider: FingerprintHostConfig
        get() = hostProvider

    fun getOaidListener(): OaidInitCallback? {
        return oaidListener
    }

    @Deprecated(message = "please use init(context: Context, relyOAIDSdk: Boolean)")
    override fun init(context: Context) {
        // The deprecated entry point always turns the OAID step off.
        relyOaid = false
        super.init(context)
    }

    fun initWithRelyOaid(context: Context, relyOaid: Boolean) {
        this.relyOaid = relyOaid
        super.init(context)
    }

    /**
     * Only resets OaidHelper state and clears stored fingerprint data; it does not run init or
     * start again.
     */
    fun initDeviceInfo(context: Context) {
        OaidHelper.resetState()
        FingerprintStorage.clearStorage(context)
    }

    override fun setLogger(logger: FingerprintLogger?) {
        super.setLogger(logger)
        oaidListener = OaidCallbackAdapter(logger)
    }

    override fun start(config: FingerprintConfig) {
        this.config = config
        configProvider.env = config.env
        NetEngine.instance.setEnv(config.env)
        val oaiTask = OaidInitTask()
        val configTask = ConfigInitTask(config)

        if (relyOaid) {
            // The 500 ms gap only orders when the two tasks begin; the config fetch does not wait
            // for OAID init to finish.
            scheduleOnce(oaiTask, 0)
            scheduleOnce(configTask, 500)
        } else {
            scheduleOnce(configTask, 0)
        }
    }

    private fun scheduleOnce(task: TimerTask, delay: Long) {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    task.run()
                } finally {
                    timer.cancel()
                }
            }
        }, delay)
    }

    private class OaidInitTask : TimerTask() {
        override fun run() {
            // If the base manager's context is null, OAID init is skipped without error.
            context?.let {
                OaidHelper.init(it, oaidListener)
            }
        }
    }

    private class ConfigInitTask(private val config: FingerprintConfig) : TimerTask() {
        override fun run() {
            fetchExtProperties(config)
        }
    }

    private class OaidCallbackAdapter(
        private val logger: FingerprintLogger?
    ) : OaidInitCallback {
        override fun onOaidInit(event: OAIDInitEvent, result: String, msg: String) {
            logger?.log("oaid_$event", result, msg)
        }
    }

}
