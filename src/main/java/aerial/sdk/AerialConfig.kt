/*
 * Holds the settings used to start the SDK: region, environment, log level, channel, the Android
 * context, app credentials, plugins and event listeners. Instances come only from the nested
 * Builder. It collects values through chained setters and copies them into a new config in build.
 * A Builder can also be seeded from an existing config to derive a changed copy.
 */
package aerial.sdk

import android.content.Context
import app.plugin2.AerialEventListener
import app.plugin2.Plugin

class AerialConfig private constructor() {

    var area: String = "cn"
    var env: String = "dev"

    var level: Int = 1

    /**
     * Both lateinit fields are always set by build, because the private constructor leaves no
     * other way to make a config.
     */
    lateinit var context: Context
    lateinit var sdkParam: SdkParam

    var channelId: String = ""

    val providers = mutableListOf<Plugin>()
    val reporters = mutableListOf<AerialEventListener>()

    /** The initializer's names for the app's context and the event listeners (the reporters). */
    val applicationContext: Context get() = context.applicationContext
    val listeners: List<AerialEventListener> get() = reporters


    /**
     * The providers list passed in is kept and added to directly. So addProvider also grows the
     * caller's list, or the source config's list when the Builder is seeded from a config.
     * Reporters, by contrast, live in the Builder's own list.
     */
    class Builder(
        private val context: Context,
        private val providers: MutableList<Plugin>,
        private val sdkParam: SdkParam
    ) {

        private var env: String = "dev"
        private var area: String = "cn"
        private var level: Int = 1
        private var channelId: String = ""
        private val reporters = mutableListOf<AerialEventListener>()

        constructor(aerialConfig: AerialConfig) : this(
            context = aerialConfig.context,
            providers = aerialConfig.providers,
            sdkParam = aerialConfig.sdkParam
        ) {
            env = aerialConfig.env
            channelId = aerialConfig.channelId
            area = aerialConfig.area
            level = aerialConfig.level
            reporters.addAll(aerialConfig.reporters)
        }

        fun addProvider(provider: Plugin) = apply {
            providers.add(provider)
        }

        fun addReporter(reporter: AerialEventListener) = apply {
            reporters.add(reporter)
        }

        fun setArea(area: String) = apply {
            this.area = area
        }

        fun setEnv(env: String) = apply {
            this.env = env
        }

        fun setChannelId(channelId: String) = apply {
            this.channelId = channelId
        }

        /** TrackLog 日志级别 */
        fun setLevel(level: Int) = apply {
            this.level = level
        }

        fun build() = AerialConfig().also {
            it.context = this.context
            it.area = this.area
            it.env = this.env
            it.level = this.level
            it.sdkParam = this.sdkParam
            it.channelId = this.channelId
            it.providers.addAll(this.providers)
            it.reporters.addAll(this.reporters)
        }
    }
}
