/*
 * Keeps the signed-in user's tokens and ids in the login preference table. saveLoginInfo fills
 * that table and announces the login on the event bus. logout clears part of the table, removes
 * WebView cookies and announces the logout. The getters and isLoggedIn read the table on every
 * call, so they always reflect the latest save or clear. buildComboTokenSign joins the stored
 * values with a signature made from whatever signKey holds at call time.
 */
package app.h5log

import app.util4.putString
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.ValueCallback
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.SPUtils.SpName
import app.log.Logger
import app.util4.EventBus
import app.util4.AppUtils.buildSignature
import app.util4.putBoolean
import app.util4.putInt
import app.util4.remove

@Suppress("SpellCheckingInspection")
object LoginManager2 {
    /**
     * These are keys in the login table. clearLoginData removes only the combo token, channel
     * token, user id and guest flag, so the open id, app id, channel id and cookie token remain
     * after logout.
     */
    const val comboTokenKey = "sp_key_combo_token"
    const val channelTokenKey = "sp_key_channel_token"
    const val userIdKey = "sp_key_user_id"
    const val openIdKey = "sp_key_open_id"
    const val isGuestKey = "sp_key_is_guest"
    const val appIdKey = "sp_key_app_id"
    const val channelIdKey = "sp_key_channel_id"
    const val defaultValue = "0"
    const val cookieTokenKey = "sp_key_cookie_token"

    /**
     * Key passed to buildSignature. It stays empty until assigned.
     */
    var signKey: String = ""
    var signVersion: String = "0"

    /**
     * Writes every field first and posts the login event (LoginCallbackStub) last, so listeners that read the store see the
     * new values.
     */
    fun saveLoginInfo(openId: String, comboToken: String, channelToken: String, uuid: String, isGuest: Boolean, appId: Int, channelId: Int) {
        SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN)
                .run {
                    putString(openIdKey, openId)
                    putString(comboTokenKey, comboToken)
                    putString(channelTokenKey, channelToken)
                    putString(userIdKey, uuid)
                    putBoolean(isGuestKey, isGuest)
                    putInt(appIdKey, appId)
                    putInt(channelIdKey, channelId)
                }
        EventBus.post(LoginCallbackStub())
    }

    /**
     * Removing the user id here is what makes isLoggedIn return false afterwards.
     */
    fun clearLoginData() {
        SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN)
                .run {
                    remove(comboTokenKey)
                    remove(channelTokenKey)
                    remove(userIdKey)
                    remove(isGuestKey)
                }
    }

    /**
     * Stored login data is cleared before the logout event (EmptyReportHookE) is posted, so listeners already see the
     * logged-out state.
     */
    fun logout() {
        clearLoginData()

        CookieManager.getInstance().run {
            removeAllCookies(LogoutCookieCallback)
            flush()
            // report which cookies are still present after clearing
            H5LogReporter.getInstance().dispatch(mutableMapOf<String, Any>("module" to "Cookie", "action" to "removeAllCookie",
                    "result" to "globalbrand : ${getCookie(".globalbrand.example")}, homebrand : ${getCookie(".homebrand.example")}"))
        }

        EventBus.post(EmptyReportHookE())
    }

    /**
     * Logged in means the stored user id is not empty, so a save with an empty uuid still counts
     * as logged out.
     */
    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(getUserId())
    }

    fun getComboToken(): String {
        return SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN).getString(comboTokenKey, "") ?: ""
    }

    /**
     * Reads the stored values, falling back to -1 for the ids and to empty strings, then signs
     * them. For app id 4, channel id 1, open id "abc" and combo token "t", the result starts with
     * "ai=4;ci=1;oi=abc;ct=t;si=" followed by the signature.
     */
    fun buildComboTokenSign(): String {
        val sp = SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN)
        val openId = sp.getString(openIdKey, "")
        val comboToken = sp.getString(comboTokenKey, "")
        val appId = sp.getInt(appIdKey, -1)
        val channelId = sp.getInt(channelIdKey, -1)
        //sign
        val map = mapOf<String, Any>("app_id" to appId, "channel_id" to channelId, "open_id" to (openId ?: ""), "combo_token" to (comboToken ?: ""))
        // Logs only whether the key is set, never the key itself.
        Logger.debug("sign combo token key : ${if (signKey.isEmpty()) "empty" else "set"}")
        return "ai=$appId;ci=$channelId;oi=$openId;ct=$comboToken;si=${buildSignature(map, signKey)};bi=hk4e_cn"
    }

    fun getChannelToken(): String {
        return SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN).getString(channelTokenKey, "") ?: ""
    }

    fun getCookieToken() : String {
      return  SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN).getString(cookieTokenKey, "") ?: ""
    }

        /**
         * Overwrites any earlier cookie token, and logout leaves this value in place.
         */
        fun setCookieToken(cookieToken :String ) {
        SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN).putString(cookieTokenKey, cookieToken)
    }

    fun getUserId(): String {
        return SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN).getString(userIdKey, "") ?: ""
    }

    /**
     * Returns -1 when no app id has been saved.
     */
    fun getAppId(): Int {
        return SPUtils.getSharedPreferences(SpName.SP_TABLE_LOGIN).getInt(appIdKey, -1)
    }

    /**
     * Receives the result of removeAllCookies and only logs it.
     */
    private object LogoutCookieCallback : ValueCallback<Boolean> {
        override fun onReceiveValue(result: Boolean?) {
            Logger.debug("Clear cookie when logout $result")
        }
    }
}
