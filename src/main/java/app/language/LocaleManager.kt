/*
 * Holds one app-wide MultiLanguageRuntime, created lazily, and exposes text lookup and formatting
 * over it. init resolves a language code, initializes the runtime with it, and only then raises
 * the flag that callers such as the view factory helper check before installing themselves.
 */
package app.language

import android.app.Application
import app.config3.AppConfig
import app.log.Logger
import app.text.RuntimeConfigLoader
import multilanguage.MultiLanguageRuntime
import java.util.Locale

object LocaleManager {

    /**
     * lazy初始化，不手动使用的话在调用getText和format函数的时候自动初始化
     */
    private val managerLazy = lazy { MultiLanguageRuntime() }
    const val CHINA_LANGUAGE_CODE = "zh-CN"
    const val OVERSEA_LANGUAGE_CODE = "en-US"
    private var initialized = false
    fun init(application: Application, languageCode: String = "zh-cn") {
        // An empty code falls back by AppConfig.isOversea, e.g. oversea gives "en-US", lowercased
        // to "en-us"; the default "zh-cn" passes through unchanged.
        val lCode =
            languageCode.ifEmpty { if (AppConfig.isOversea) OVERSEA_LANGUAGE_CODE else CHINA_LANGUAGE_CODE }
                .lowercase(Locale.getDefault())
        Logger.debug("lCode = $lCode")
        // The fifth argument is true only when the loaded env value is 0, 4 or 5.
        getLazyManager().initialize(
            application,
            "YOUR_APP_ID",
            "clgm_global",
            lCode,
            RuntimeConfigLoader.instance.appEnv.env in intArrayOf(0, 4, 5),
            true,
            "cg"
        )
        initialized = true
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /**
     * Lookup creates the runtime on first use even if init never ran; isInitialized still returns
     * false in that case.
     */
    fun getText(id: String, defaultVal: String = ""): String {
        return getLazyManager().getString(id, defaultVal)
    }

    fun format(id: String, vararg args: Any?, defaultVal: String = ""): String {
        return getLazyManager().getFormattedString(id, *args, defString = defaultVal)
    }

    fun getManager(): MultiLanguageRuntime {
        return getLazyManager()
    }

    fun getLazyManager(): MultiLanguageRuntime {
        return managerLazy.value
    }
}
