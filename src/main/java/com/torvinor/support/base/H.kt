package com.torvinor.support.base

import com.landaren.combo.config.ConfigCenter
import com.torvinor.framework.toIntSafely

/**
 * The environment the game set, as the SDK's helpers read it: whether it is a test
 * environment (sandbox 1 and 3, pre-release 4 and 5, development 6 and 7) and whether the
 * settings serve the oversea regions.
 */
object H {
    @Volatile
    private var env = 0

    @JvmStatic
    fun setEnv(env: String?) {
        this.env = env.toIntSafely()
    }

    /** The environment number the game set, as text. */
    @JvmStatic
    fun getEnv(): String = env.toString()

    @get:JvmName("isDevEnv")
    val isDev: Boolean
        get() = env in TEST_ENVS

    @JvmStatic
    fun isDev(): Boolean = isDev

    @get:JvmName("isOverseaEnv")
    val isOversea: Boolean
        get() = ConfigCenter.currentConfig().isOversea

    @JvmStatic
    fun isOversea(): Boolean = isOversea

    private val TEST_ENVS = setOf(1, 3, 4, 5, 6, 7)
}
