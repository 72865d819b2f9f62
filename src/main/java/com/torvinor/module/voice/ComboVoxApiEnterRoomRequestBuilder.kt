/*
 * Shapes the enter-room request: a POST whose body maps room_id to the given room, plus headers
 * carrying the current config's game biz, the region, and the auth key with its version.
 */
package com.torvinor.module.voice

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ComboVoxApiEnterRoomRequestBuilder(
    private val roomId: String,
    private val region: String,
    private val authKey: String,
    private val authKeyVersion: String
) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A redirected index 0 hands the builder to the hotfix runtime, and none of the default
        // body or headers are set.
        m__m?.takeIf { it.isRedirect(0) }?.let {
            return@invoke it.invocationDispatch(0, this, arrayOf(builder)) as OkHttpRequestBuilder
        }
        return builder
            .post(mapOf("room_id" to roomId))
            .headers(
                "x-rpc-game-biz" to ConfigCenter.currentConfig().gameBiz,
                "x-rpc-region" to region,
                "x-rpc-authkey" to authKey,
                "x-rpc-authkey_ver" to authKeyVersion
            )
    }
    /**
     * Because the hook sits in the companion, one director covers every instance.
     */
    companion object {
        // 由热修复运行时赋值
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
