package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The result of a new-device grant: the game token to log in with. */
class GrantEntity {
    @SerializedName("game_token") var gameToken: String = ""
}
