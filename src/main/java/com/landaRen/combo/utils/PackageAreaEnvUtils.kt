package com.landaren.combo.utils

import android.content.Context
import com.landaren.combo.config.ConfigCenter

/** The environment a package starts in before the game sets one: the runtime config's "env". */
object PackageAreaEnvUtils {
    fun getDefaultConfigEnv(context: Context): Int =
        ConfigCenter.runtimeConfig().extensionValue("env")?.toIntOrNull() ?: 0
}
