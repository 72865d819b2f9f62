package com.landaren.combo

import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

/** Keeps the role the game entered with, for the SDK's internal traces. */
object SDKInternalTracer {

    /** The game's enter-game data (role, server), as JSON; empty until a game is entered. */
    @Volatile
    var gameRoleInfo: JSONObject = JSONObject()
        private set

    fun setGameRoleInfo(loginData: String?) {
        gameRoleInfo = try {
            JSONObject(loginData ?: "")
        } catch (e: Exception) {
            ComboLog.d("role info is not json: $loginData")
            JSONObject()
        }
    }
}
