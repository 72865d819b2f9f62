/*
 * Holds the environment configurations read from app assets and the one currently selected. `init`
 * parses the env list JSON with Gson, wraps the runtime config text in `RuntimeConfig` and selects
 * env 0 as current. Lookups by env, or by env plus gameBiz, return the first match; on a miss they
 * show a short toast and return the first list entry instead. `init` must run before any other
 * call, because the lateinit fields and the toast context are set only there.
 */
package com.landaren.combo.config

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object ConfigCenter {
    /** 全局的配置 */
    private var configs: List<EnvConfig> = ArrayList()

    /** 运行时变量的配置 */
    private lateinit var runtimeConfig: RuntimeConfig

    /** 当前选择的配置 */
    private lateinit var currentConfig: EnvConfig

    private lateinit var applicationContext: Context

    /**
     * The anonymous TypeToken keeps the `List<EnvConfig>` element type for Gson, and `use` closes
     * the reader even though the value is returned from inside it.
     */
    private fun loadEnvConfiguration(context: Context): List<EnvConfig> {
        context.assets.open("server_env_config.json").bufferedReader().use {
            return Gson().fromJson(it.readText(), object : TypeToken<List<EnvConfig>>() {}.type)
        }
    }

    private fun loadRuntimeConfiguration(context: Context): RuntimeConfig {
        context.assets.open("runtime_config.json").bufferedReader().use {
            return RuntimeConfig(it.readText())
        }
    }

    private fun showErrorToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    fun configurations(): List<EnvConfig> = configs

    fun currentConfig(): EnvConfig {
        return currentConfig
    }

    fun init(context: Context) {
        applicationContext = context
        configs = loadEnvConfiguration(context)
        runtimeConfig = loadRuntimeConfiguration(context)
        // If no entry has env 0, this still succeeds, but it shows the toast and takes the first
        // entry, so the result depends on the order in the JSON.
        currentConfig = loadConfig(0)
    }

    fun loadConfig(env: Int): EnvConfig {
        configs.find { it.env == env }?.let {
            return it
        } ?: run {
            // 找不到对应环境时使用第一个配置
            showErrorToast("cannot find env: $env in runtime configurations.")
            return configs[0]
        }
    }

    private val prodConfig = ComboProdConfig()

    fun prodConfig(): ComboProdConfig = prodConfig

    fun runtimeConfig(): RuntimeConfig {
        return runtimeConfig
    }

    fun setEnv(env: Int) {
        currentConfig = loadConfig(env)
    }

    fun setEnv(env: Int, gameBiz: String) {
        currentConfig = loadConfig(env, gameBiz)
    }

    fun loadConfig(env: Int, gameBiz: String): EnvConfig {
        // 未指定 gameBiz 时只按环境查找
        if (gameBiz == "") {
            return loadConfig(env)
        }

        // Both fields must match: with only {env=1, biz="y"} present, asking for env=1 and biz="x"
        // gives configs[0], not the env-1 entry.
        configs.find { it.env == env && it.gameBiz == gameBiz }?.let {
            return it
        } ?: run {
            // 找不到对应配置时使用第一个配置
            showErrorToast("cannot find env=$env && biz=$gameBiz in runtime configurations.")
            return configs[0]
        }
    }
}
