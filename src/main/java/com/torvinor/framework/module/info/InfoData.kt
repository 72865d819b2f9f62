/*
 * Mutable holder of app settings whose equality and hash use only gameBiz and env, ignoring the
 * other five fields.
 */
package com.torvinor.framework.module.info

import android.text.TextUtils

class InfoData {
    var appId = 0

    var env = 0

    var appKey: String = ""

    var channelVersion: String = ""

    var gameType: String = ""

    var gameBiz: String = ""

    var domain: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InfoData

        // TextUtils.equals compares text, so instances differing only in appId or domain are
        // equal.
        if (!TextUtils.equals(gameBiz, other.gameBiz)) return false

        if (env != other.env) return false

        return true
    }

    override fun hashCode(): Int {
        var result = gameBiz.hashCode()
        result = 31 * result + env
        return result
    }
}
