package app.text

import android.content.Context
import app.log.Logger
import app.util4.AppUtils
import com.google.gson.Gson
import com.zennorio.scaffold.AbTest
import com.zennorio.scaffold.AppEnv
import com.zennorio.scaffold.RuntimeConfig

/**
 * Holds the app's runtime configuration: the server addresses and keys of the environment
 * (appEnv), the AB test experiments, the SDK environment and the debug switches. It is read from
 * the JSON file bundled in assets; the review ("exam") builds swap in a second file.
 */
object RuntimeConfigLoader {

    const val CONFIG_FILE = "cloud_runtime_config.json"
    const val EXAM_CONFIG_FILE = "cloud_runtime_config_exam.json"

    private val gson = Gson()

    @Volatile
    private var config: RuntimeConfig? = null

    /**
     * The config in force. Until parseRuntimeConfig has run, the bundled file is parsed on first
     * use, so readers that run before the application's own load still get the real values.
     */
    @JvmStatic
    @get:JvmName("currentConfig")
    val runtimeConfig: RuntimeConfig
        get() {
            config?.let { return it }
            parseRuntimeConfig(readAsset(AppUtils.getApplication(), CONFIG_FILE))
            return config ?: RuntimeConfig().also { config = it }
        }

    /** The loader itself, for callers that reach the config through it. */
    @JvmStatic
    @get:JvmName("loader")
    val instance: RuntimeConfigLoader
        get() = this

    @JvmStatic
    fun getInstance(): RuntimeConfig = runtimeConfig

    @JvmStatic
    fun getRuntimeConfig(): RuntimeConfig = runtimeConfig

    fun get(): RuntimeConfig = runtimeConfig

    val appEnv: AppEnv
        get() = runtimeConfig.appEnv

    val abtest: AbTest
        get() = runtimeConfig.abtest

    /** Reads the bundled config file and hands its text (null if it can't be read) to callback. */
    @JvmStatic
    fun loadRuntimeConfigFile(context: Context, callback: (String?) -> Unit) {
        callback(readAsset(context, CONFIG_FILE))
    }

    /** Reads the review build's config file and hands its text (null if absent) to callback. */
    @JvmStatic
    fun loadExamConfigFile(context: Context, callback: (String?) -> Unit) {
        callback(readAsset(context, EXAM_CONFIG_FILE))
    }

    /** Replaces the config with the parsed text; empty or malformed text keeps the current one. */
    @JvmStatic
    fun parseRuntimeConfig(json: String?) {
        if (json.isNullOrBlank()) return
        try {
            config = gson.fromJson(json, RuntimeConfig::class.java)
        } catch (e: Exception) {
            Logger.warn("parse runtime config failed", e)
        }
    }

    private fun readAsset(context: Context, name: String): String? {
        return try {
            context.assets.open(name).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Logger.warn("read $name failed", e)
            null
        }
    }
}
