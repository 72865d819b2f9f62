/*
 * Pairs an action and id with geetest data from CreateMMTEntity.MMTData.
 */
package com.landaRen.sdk.platform.entity

import org.json.JSONObject

data class PreVerifyEntity(
    val action: String,
    val id: String,
    val geetest: CreateMMTEntity.MMTData
) {

    /**
     * Copies only challenge, gt and success into a fresh JSONObject; action and id are left out.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("challenge", geetest.challenge)
            put("gt", geetest.gt)
            put("success", geetest.success)
        }
    }

}
