/*
 * Groups the string and number constants of the notice module into nested objects: preference keys
 * and callback addresses, configuration values, and event names.
 */
package com.torvinor.module.notice.constants

object NoticeConst {
    /**
     * Names used as SharedPreferences keys, parameter keys and uniwebview callback addresses.
     */
    object Key {

        /**
         * SharedPreferences名称.
         */
        const val NOTICE_PRE_NAME = "combo_sdk_pic_notice_no_interruptions"

        /**
         * 授权参数中AppId的Key名.
         */
        const val AUTH_APPID = "auth_appid"

        /**
         * 开关值的Key名.
         */
        const val NO_INTERRUPTIONS = "no_interruptions"

        /**
         * 开关值的value：Android.
         */
        const val ANDROID = "android"

        /**
         * url的Key名.
         */
        const val URL = "url"

        /**
         * Unlike its neighbours, this key carries no comment, so the code here gives no meaning
         * beyond its text.
         */
        const val NOTICE_PRELOAD_DISABLE = "notice_preload_disable"

        //uni回调的地址-不再通知
        const val UNI_WEBVIEW_PIC_CLOSE = "uniwebview://notice_pic_close"

        //uni回调的地址-前往
        const val UNI_WEBVIEW_GAME_GOTO = "uniwebview://gamegoto"
    }

    /**
     * The value 3 is the switch value that means do-not-disturb mode.
     */
    object Config {
        /**
         * 免打扰模式对应的开关值.
         */
        const val NO_INTERRUPTIONS_MODE = 3
    }

    /**
     * Event name strings. Several, such as SHOW_POP_NOTICE, are not explained by the code here.
     */
    object NotifyEvent {
        const val SHOW_POP_NOTICE = "show_pop_notice"

        /**
         * 重要公告的红点事件.
         */
        const val NOTICE_IMPORTANT_RED_POINT = "notice_important_red_point"

        const val NOTICE_POP_IMAGE = "notice_pop_image"

        const val NOTICE_RED_POINT = "notice_red_point"

        const val UNI_WEBVIEW="uniwebview"
    }
}
