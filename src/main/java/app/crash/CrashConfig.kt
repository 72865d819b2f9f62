/*
 * Holds crash-capture settings that are copied once from a mutable Builder when the config is
 * constructed, so later Builder changes do not reach an already built config. The defaults turn
 * everything on with a 5000 ms timeout, which CrashPlugin passes to DumpCheckTask as its delay.
 */
package app.crash

class CrashConfig(builder: Builder) {
    val enabled: Boolean = builder.enabled
    val appVersion: String = builder.appVersion
    val timeoutMillis: Long = builder.timeoutMillis
    val enableJava: Boolean = builder.enableJava
    val enableNative: Boolean = builder.enableNative
    val enableAnr: Boolean = builder.enableAnr
    val callback: CrashCallback? = builder.callback

    class Builder {
        var enabled: Boolean = true
        var appVersion: String = ""
        var timeoutMillis: Long = 5000L
        var enableJava: Boolean = true
        var enableNative: Boolean = true
        var enableAnr: Boolean = true
        var callback: CrashCallback? = null

        fun build(): CrashConfig {
            return CrashConfig(this)
        }
    }
}
