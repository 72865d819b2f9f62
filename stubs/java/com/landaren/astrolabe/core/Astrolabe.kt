// Stand-in for the outside APM SDK's entry class, under the member names its callers use: keeps the
// app's ids and config (read back through Params.App), starts its report SDK's self-monitor,
// attaches each added component to the report dispatcher and runs its init hook (pause, where
// CrashPlugin initialises).
package com.landaren.astrolabe.core

import analytics.report.ReportEventDispatcher
import android.app.Application
import app.component.BaseComponent
import com.landaren.astrolabe.core.common.Params
import sdk.shenhe.Reporter

class Astrolabe private constructor() {
    enum class CompileType(val value: String) { DEBUG("debug"), RELEASE("release") }

    enum class AREA(val value: String) { CN("cn"), OS("os") }

    class ConfigParams(
        val appId: String,
        val appSecret: String,
        val symbolId: String?,
        val compileType: CompileType,
        val area: AREA,
        val appVersion: String? = null,
        val useDeviceName: Boolean = false
    )

    /** The options of one start: the config and the components to run. */
    class Options(val params: ConfigParams) {
        val components = mutableListOf<BaseComponent>()

        /** Adds a component. */
        fun a(component: BaseComponent): Options = apply { components.add(component) }
    }

    private var channel = ""
    private var userDeviceId = ""
    private var userId = ""
    private var options: Options? = null

    /** Starts the SDK once with the given options. */
    fun g(application: Application, options: Options) {
        if (this.options != null) return
        this.options = options
        Params.init(application, options.params)
        activitytrack.DeviceInfo2.initContext(application)
        Reporter.instance.initSdk(application, activitytrack.DeviceInfo2.deviceId)
        val dispatcher = ReportEventDispatcher(application)
        options.components.forEach {
            it.attach(application, dispatcher)
            it.pause()
        }
    }

    /** Sets the channel. */
    fun i(channel: String?) { this.channel = channel ?: "" }

    /** Sets the device id of the user. */
    fun k(deviceId: String?) { userDeviceId = deviceId ?: "" }

    /** Sets the user id. */
    fun l(userId: String?) { this.userId = userId ?: "" }

    /** Channel. */
    fun b(): String = channel

    /** Region: the area the SDK was started for. */
    fun c(): String = options?.params?.area?.value ?: ""

    /** SDK version. */
    fun d(): String = SDK_VERSION

    /** Device id of the user. */
    fun e(): String = userDeviceId

    /** User id. */
    fun f(): String = userId

    companion object {
        private const val SDK_VERSION = "1.0.0"

        @JvmField
        val j = Astrolabe()

        /** Builds the config of a start. */
        @JvmStatic
        fun d(appId: String, appKey: String, symbolId: String?, compileType: CompileType, area: AREA) =
            ConfigParams(appId, appKey, symbolId, compileType, area)

        /** Options holding the config, to add components to. */
        @JvmStatic
        fun a(params: ConfigParams) = Options(params)

        val userId get() = j.f()
        val channel get() = j.b()
        val region get() = j.c()
        val sdkVersion get() = j.d()
        val userDeviceId get() = j.e()
    }
}
