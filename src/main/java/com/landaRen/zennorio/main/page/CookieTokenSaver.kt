/*
 * Success consumer for the cookie-token request: takes cookie_token from the response data and
 * stores it through LoginManager2.setCookieToken.
 */
package com.landaren.zennorio.main.page

import app.h5log.LoginManager2
import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.interfaces.router.CookieTokenBean
import io.reactivex.functions.Consumer

object CookieTokenSaver : Consumer<BaseBean<CookieTokenBean>> {
    override fun accept(bean: BaseBean<CookieTokenBean>) {
        val cookieToken = bean.data.cookie_token
        LoginManager2.setCookieToken(cookieToken)
    }
}
