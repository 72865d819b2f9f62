/*
 * Fills in the enter-room HTTP request. The room id is the only POST body field; the game biz from
 * the current config, the region, the auth key and its version go into x-rpc headers.
 */
package com.torvinor.module.voice

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

internal class EnterRoomRequestBuilder(
    val roomId: String,
    val region: String,
    val authKey: String,
    val authKeyVersion: String
) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {

    override operator fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder.post(mapOf("room_id" to roomId))
            .headers(
                "x-rpc-game-biz" to ConfigCenter.currentConfig().getGameBiz(),
                "x-rpc-region" to region,
                "x-rpc-authkey" to authKey,
                "x-rpc-authkey_ver" to authKeyVersion
            )
    }
}
