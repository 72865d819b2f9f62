/*
 * Holds one shared BaseInfo with the game resource map loaded from config_combo.json and a flag
 * set by gameInit, separate from init.
 */
package com.torvinor.support.base

import android.content.Context

class BaseInfo {

    var gameResource: Map<String, String> = mutableMapOf()
    var isInit = false

    object Holder {
        val holder = BaseInfo()
    }

    companion object {
        val instance = Holder.holder
    }

    /**
     * 加载配置文件
     */
    fun init(activity: Context) {
        gameResource = Tools.getConfigMapJson(activity, "config_combo.json")
    }

    fun gameInit() {
        isInit = true
    }


}
