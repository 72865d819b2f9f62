/*
 * Abstract settings that a host app subclasses to supply its app id, project name and upload call.
 * Kibana reads these values, and the remaining settings fall back to defaults.
 */
package app.db

abstract class KibanaConfig {

    abstract val appId: String

    abstract val projectName:String

    open val batchSize: Int
        get() = 20

    /**
     * 设备ID
     */
    open val deviceId: String?
        get() {
            // Null until Kibana.init has set the shared context.
            return Kibana.context?.let { DeviceUtils2.getDeviceId(it) }
        }

    /**
     * Called synchronously on Kibana's handler thread. A JSON reply with retcode 0 leads to the
     * uploaded batch being deleted.
     */
    abstract fun post(body: Map<String, Any>?, header: Map<String, String>?): String?

    open val secret: String
        get() =Kibana.DEFAULT_KEY

    open val maxLogLength: Long
        get() = -1

    open val threadNamePrefix: String
        get() = ""
}
