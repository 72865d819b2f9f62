/*
 * Supplies the app id, channel id, language, game biz and env values used to build agreement URLs,
 * filling unset values from SDKInfo and ConfigCenter's current config. appId and language fall
 * back at read time, so setting either to an empty string restores its default. Every accessor
 * checks runtimeDirector first and returns invocationDispatch's result when its index is
 * redirected.
 */
package com.torvinor.module.ua

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object UAContext {

    var runtimeDirector: RuntimeDirector? = null

    var env: Int = 0
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, arrayOf(value))
                    return
                }
            }
            field = value
        }

    var appId: String = ""
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(3)) {
                    return it.invocationDispatch(3, this, EmptyArgs.EMPTY) as String
                }
            }
            // An empty stored id, the initial state, reads as SDKInfo.envInfo.appId converted to a
            // string.
            if (field.isEmpty()) {
                return SDKInfo.envInfo.appId.toString()
            }
            return field
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(4)) {
                    it.invocationDispatch(4, this, arrayOf(value))
                    return
                }
            }
            field = value
        }


    val channelId: Int
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(5)) {
                    return it.invocationDispatch(5, this, EmptyArgs.EMPTY) as Int
                }
            }
            // Worked cases: client type 8 gives 3 whatever the channel; an overseas config passes
            // SDKInfo.channelId through unchanged; otherwise channel 5 becomes 1 while channel 2
            // stays 2, since only values above 3 are folded to 1.
            return if (SDKInfo.clientType == 8)
                3 // fixed channel for client type 8
            else if (ConfigCenter.currentConfig().isOversea) {
                SDKInfo.channelId
            } else if (SDKInfo.channelId > 3) {
                1
            } else {
                SDKInfo.channelId
            }
        }


    fun getGameBiz(): String {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                return it.invocationDispatch(2, this, EmptyArgs.EMPTY) as String
            }
        }
        return SDKInfo.gameBiz()
    }

    var language: String = ""
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, EmptyArgs.EMPTY) as String
                }
            }
            var lang = field
            if (lang.isEmpty()) {
                // Overseas configs default to en and all others to zh-cn; a non-empty stored value
                // wins regardless of config.
                lang = if (ConfigCenter.currentConfig().isOversea) "en" else "zh-cn"
            }
            return lang
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(7)) {
                    it.invocationDispatch(7, this, arrayOf(value))
                    return
                }
            }
            field = value
        }
}
