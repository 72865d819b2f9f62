package webconfig

import com.landaren.sora.web.core.config.SoraWebConfig

/**
 * Holds the web layer's configuration (UA, cookies, web core), set once by the application.
 */
object SoraWebManager {

    private var webConfig: SoraWebConfig = SoraWebConfig()

    fun setConfig(config: SoraWebConfig) {
        webConfig = config
    }

    fun getConfig(): SoraWebConfig = webConfig

    val config: SoraWebConfig
        @JvmName("config") get() = webConfig
}
