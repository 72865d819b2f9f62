/*
 * Holds one process-wide SDKData that bundles the current game data, the user data, init data and
 * the active environment config, reached through instance or the Java-friendly getInstance. Every
 * accessor first checks its class's runtimeDirector. When one is set and isRedirect is true for
 * that accessor's index, the getter returns the result of invocationDispatch, or the setter skips
 * the assignment, instead of using the stored field. SDKData, its holder and its companion each
 * have their own runtimeDirector field, so the same index, such as 0, means a different accessor
 * in each.
 */
package com.torvinor.module.platform.data

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * The private constructor leaves SDKDataHolder.holder as the only place in this class where an
 * SDKData is built.
 */
class SDKData private constructor() {
    val gameData = GameData()
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as GameData
                }
            }
            return field
        }

    /**
     * Stays null until a caller assigns it, so every reader must handle null. The getter uses
     * index 1 and the setter index 2.
     */
    var userData: UserData? = null
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(2)) {
                    it.invocationDispatch(2, this, arrayOf(value))
                    return
                }
            }
            field = value
        }
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(1)) {
                    return it.invocationDispatch(1, this, EmptyArgs.EMPTY) as UserData?
                }
            }
            return field
        }

    /**
     * Unlike gameData, initData can be replaced as a whole. The setter uses index 4 and the getter
     * index 3.
     */
    var initData = InitData()
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(4)) {
                    it.invocationDispatch(4, this, arrayOf(value))
                    return
                }
            }
            field = value
        }
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(3)) {
                    return it.invocationDispatch(3, this, EmptyArgs.EMPTY) as InitData
                }
            }
            return field
        }

    val channelParams: EnvConfig
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(5)) {
                    return it.invocationDispatch(5, this, EmptyArgs.EMPTY) as EnvConfig
                }
            }
            // Calls ConfigCenter.currentConfig() on every read; nothing is cached in SDKData.
            return ConfigCenter.currentConfig()
        }

    private object SDKDataHolder {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /**
         * Built once, when SDKDataHolder is first loaded. The companion's instance is set from
         * this getter's result while the companion initializes.
         */
        val holder: SDKData = SDKData()
            get() {
                runtimeDirector?.let {
                    if (it.isRedirect(0)) {
                        return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as SDKData
                    }
                }
                return field
            }
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
        @get:JvmName("instance")
        val instance: SDKData = SDKDataHolder.holder
            get() {
                runtimeDirector?.let {
                    if (it.isRedirect(0)) {
                        return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as SDKData
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance(): SDKData = instance

        const val SPLASH_NAME = "sdk_splash.png"
    }
}
