package com.landaren.zennorio.interfaces.router

import androidx.annotation.Keep

/** The cookie token web pages with login carry (kept by LoginManager2.setCookieToken). */
@Keep
data class CookieTokenBean(val cookie_token: String = "")
