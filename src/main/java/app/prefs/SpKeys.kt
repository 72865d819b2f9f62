/*
 * Groups the preference key strings and two Long numeric limits into one singleton object for
 * shared use.
 */
package app.prefs

object SpKeys {
    const val TOKEN_KEY = "token"
    const val UID_KEY = "uid"
    const val LAST_PAY_WAY_KEY = "last_pay_way"
    const val LAST_PAY_GOODS_TYPE_KEY = "last_pay_goods_type"
    const val MAX_PAY_RETRY = 3L
    const val PAY_POLL_TIMEOUT = 6L
    // 当天不再提示
    const val SP_DONT_SHOW_AGAIN_TODAY_KEY = "sp_dont_show_again_today"
}
