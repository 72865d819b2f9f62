package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The cookie token that opens the web user centre for uid. */
class GetCookieTokenEntity {
    @SerializedName("uid") var uid: String = ""
    @SerializedName("cookie_token") var cookieToken: String = ""
}
