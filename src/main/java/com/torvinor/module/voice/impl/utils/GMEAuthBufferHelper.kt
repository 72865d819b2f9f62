/*
 * Stores the app id, key and open id, then turns them into a room auth buffer via
 * AuthBuffer.genAuthBuffer and keeps the latest result. setGMEParams must run first, and until it
 * does createAuthBuffer returns null.
 */
package com.torvinor.module.voice.impl.utils

import android.text.TextUtils
import com.gme.av.sig.AuthBuffer

object GMEAuthBufferHelper {
    private var appId: String? = null

    private var key: String? = null

    private var openId: String? = null
    private var authBuffer: ByteArray? = null

    fun setGMEParams(appId: String
        , key: String
        , openId: String) {
        this.appId = appId
        this.key = key
        this.openId = openId
    }

    /**
     * 获取腾讯云语音鉴权 authBuffer：用于加入房间前的鉴权操作。
     * 房间号为空时使用 "0"。
     */
    fun createAuthBuffer(roomId: String?): ByteArray? {
        val appIdNonNull = appId ?: return null
        val keyNonNull = key ?: return null
        val openIdNonNull = openId ?: return null

        authBuffer = if (TextUtils.isEmpty(roomId)) {
            // appId must parse as an Int, because toInt throws NumberFormatException out of this
            // method otherwise.
            AuthBuffer.getInstance().genAuthBuffer(appIdNonNull.toInt(), "0", openIdNonNull, keyNonNull)
        } else {
            AuthBuffer.getInstance().genAuthBuffer(appIdNonNull.toInt(), roomId, openIdNonNull, keyNonNull)
        }

        return authBuffer
    }
}
