/*
 * Keeps shared constants in the companion of an interface. These are error codes compared with API
 * errorCode values, string keys for saved values, and an RSA public key. The key comes from a
 * method whose result m__m can replace.
 */
package app.constants

import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

interface CommonConstants {

    companion object {

        var m__m: RuntimeDirector? = null

        /**
         * RSA public key.
         */
        fun getRsaPublicKey(): String {
            // When redirected, the dispatched result is cast with as String, so a null or
            // non-String result throws rather than falling back. Otherwise the three literal parts
            // are joined with their embedded newline characters kept.
            return if (m__m?.isRedirect("-7117fe66", 0) == true) {
                m__m?.invocationDispatch("-7117fe66", 0, this, EmptyArgs.EMPTY) as String
            } else "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n" +
                    "9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\n" +
                    "CgGs52bFoYMtyi+xEQIDAQAB\n"
        }

        /**
         * 公共错误码
         *
         */
        const val ERROR_NEG_301 = -301
        /**
         * Each const val is copied into every place that uses it, so a changed code reaches
         * callers only once they are rebuilt.
         */
        const val ERROR_NEG_421 = -421

        /**
         * ApiErrorHandler handles this code with a toast of duration 1, then a logout, then
         * mBlock.
         */
        const val ERROR_NEG_100002 = -100002

        /**
         * ApiErrorHandler starts its blacklist flow on this code.
         */
        const val ERROR_NEG_100004 = -100004

        const val ERROR_NEG_110008 = -110008

        const val ERROR_NEG_110003 = -110003

        const val ERROR_NEG_110009 = -110009

        /**
         * FLAG_ENABLED is the only int outside the error codes. The string keys after it are
         * looked up by their exact text, so renaming a constant changes nothing stored, but
         * editing its value does.
         */
        const val FLAG_ENABLED = 1
        //最近下载的资源MD5
        const val RECENT_DOWNLOADED_MD5_KEY = "key_md5_kv_recentest_downloaded"
        //md5信息
        const val MD5_TO_RESOLUTION_KEY = "key_kv_md5_to_resolution"
        //正在使用的md5
        const val MD5_IN_USE_KEY = "key_md5_kv_in_use"
        //已展示的公告id集合
        const val ANNOUNCEMENT_ID_SET_KEY = "key_set_of_announcement_id_json"
        //是否自动选择推荐节点
        const val AUTO_SELECT_RECOMMEND_KEY = "key_auto_select_recommend_checked"
        //排队震动设置
        const val ENQUEUE_VIBRATE_KEY = "key_enqueue_vibrate_settings"
        //排队时保持屏幕常亮
        const val KEEP_SCREEN_ON_KEY = "KEY_KEEP_SCREEN_ON_WHEN_ENQUEUE"
        //排队米币加速设置
        const val MI_COIN_SPEEDUP_KEY = "key_mi_coin_enqueue_speedup_settings"
        //上次进入的分区id
        const val PREVIOUS_AREA_GAME_KEY = "key_previous_area_game_id"
        //上次登录的用户名
        const val LAST_USERNAME_KEY = "last_username"
        //上次上报版本的信息
        const val REPORT_VERSION_DATA_KEY = "app_update_report_version_data_key"
        //app升级策略id
        const val STRATEGY_ID_KEY = "app_update_strategy_id"

        //上次获取cookieToken的时间
        const val COOKIE_TOKEN_TIME_KEY = "last_get_cookie_token_time_key"

        //首次弹框
        const val FIRST_RUN_DIALOG_KEY = "comm_app_first_run_dia_agree_new"

        //privacy URL
        const val PRIVACY_URL_KEY = "key_last_privacy_url"

        //用户协议URL
        const val USER_AGREE_URL_KEY = "key_last_user_agree_url"

        //wolf helper log open/close key
        const val WOLF_LOG_OPEN_KEY = "is_wolf_log_open_key"

        //helper log open/close key
        const val LOG_OPEN_KEY = "is_log_open_key"

        //通知提示弹框关闭
        const val NOTIFICATION_TIPS_CLOSE_KEY = "is_notification_tips_close"

        /**
         * 错误码
         */
        const val ERROR_NEG_100 = -100

        const val ERROR_NEG_110 = -110

        const val ERROR_NEG_200 = -200

        const val ERROR_NEG_300 = -300

        const val ERROR_NEG_310 = -310

        /**
         * CODE_400 is the only positive code in this group.
         */
        const val CODE_400 = 400

        const val ERROR_NEG_107 = -107

        const val ERROR_NEG_102 = -102

        const val ERROR_NEG_201 = -201

        const val ERROR_NEG_202 = -202

        const val ERROR_NEG_205 = -205

        const val ERROR_NEG_217 = -217

        const val ERROR_NEG_216 = -216

        const val ERROR_NEG_228 = -228

        const val ERROR_NEG_303 = -303
    }
}
