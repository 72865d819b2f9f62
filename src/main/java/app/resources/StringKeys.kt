/*
 * Holds a fixed table of compile-time string constants, all declared as const val inside the
 * companion object of StringKeys, so callers name a key instead of writing its text inline.
 * Because const values are copied into each use site when the caller is compiled, a changed value
 * reaches only callers that are recompiled; Java code sees each one as a static final field of
 * StringKeys. Many values are just the constant's name in lowercase snake case, but some keep
 * capitals, dots or a different segment, so the value cannot be produced from the name by a rule.
 * Nothing here reads, checks or combines the values: there is no shared state and no call order.
 */
package app.resources

/**
 * StringKeys is a class with a public constructor, but an instance holds nothing; every key is
 * reached through the class name, e.g. StringKeys.OK yields "ok".
 */
class StringKeys {
    /**
     * The companion holds every constant in the class. Each is const, so it can appear where
     * Kotlin needs a compile-time constant, such as an annotation argument or a when branch.
     */
    companion object {
        /**
         * The value writes SUB_TITLE as two words, matching the name once lowercased;
         * APP_NOTICE_ORIENT_TIP_MAIN_TITLE and APP_NOTICE_ORIENT_TIP_IGNORE_BTN at the end of the
         * companion share this prefix.
         */
        const val APP_NOTICE_ORIENT_TIP_SUB_TITLE = "app_notice_orient_tip_sub_title"
        /**
         * Part of a set with CONFIRM_COMPATIBLE_MODE_DIALOG, TITLE_COMPATIBLE_MODE_DIALOG and
         * DESC_COMPATIBLE_MODE_DIALOG, spread over different blocks; each holds its own text, so
         * changing one key text leaves the others as they are.
         */
        const val CANCEL_COMPATIBLE_MODE_DIALOG = "cancel_compatible_mode_dialog"
        /**
         * ZENNORIO_ keys keep the prefix in lowercase in their values, here
         * "zennorio_dispatch_time_different". Nearly every blank-line block holds one or two of
         * them, so the family is spread out rather than grouped, and a name search finds them
         * faster than scrolling.
         */
        const val ZENNORIO_DISPATCH_TIME_DIFFERENT = "zennorio_dispatch_time_different"
        /**
         * Pairs with COMPATIBLE_MODE_DESCRIPTION_DIALOG_BUTTON_OFF near the end of the companion.
         * The two differ only in the last segment, and no helper here picks one from a flag; a
         * caller chooses the constant itself.
         */
        const val COMPATIBLE_MODE_DESCRIPTION_DIALOG_BUTTON_ON =
            "compatible_mode_description_dialog_button_on"
        /**
         * The _OVERSEA suffix is a literal part of the value, making a separate key. Its base
         * form, CONTENT_WALLET_COIN_DESCRIPTION_DIALOG, is declared near the end of the companion,
         * and nothing in this class selects between the two.
         */
        const val CONTENT_WALLET_COIN_DESCRIPTION_DIALOG_OVERSEA =
            "content_wallet_coin_description_dialog_oversea"
        /**
         * Not the same key as TITLE_USING_COIN further down: both the DEFAULT_ prefix and the
         * CLOUD segment stay in the value, so the two strings never compare equal.
         */
        const val DEFAULT_TITLE_USING_CLOUD_COIN = "default_title_using_cloud_coin"
        const val FLOAT_VIEW_DOWNLOAD_GAME_TEXT = "float_view_download_game_text"
        /**
         * GAME_FREETIME_LOW_COIN and WEB_WALLET_STATUS_LOW_COIN are separate low-balance keys;
         * none of them is built from this value.
         */
        const val GAME_LOW_COIN = "game_low_coin"
        /**
         * Shares the GAMDPAD_PAUSE_TOAST tail with MAC_GAMDPAD_PAUSE_TOAST; the tail is spelled
         * the same in both names and values, so a search on it finds both keys.
         */
        const val IOS_GAMDPAD_PAUSE_TOAST = "ios_gamdpad_pause_toast"
        /**
         * Its counterpart is LAUNCHER_ENQUEUE_LESS_THAN_MIN; the middle word differs between the
         * two in both name and value, so they cannot be formed from one pattern by swapping MORE
         * and LESS alone.
         */
        const val LAUNCHER_ENQUEUE_MORE_THEN_MIN = "launcher_enqueue_more_then_min"
        /**
         * One of four NET_MODE_ keys (SIMPLE_TITLE, SIMPLE_DESC, DETAIL_TITLE, DETAIL_DESC);
         * WEB_NET_MODE_DETAIL_DESC is a further key with its own WEB_ prefix and value.
         */
        const val NET_MODE_SIMPLE_TITLE = "net_mode_simple_title"
        const val PAY_SELECT_WAY = "pay_select_way"
        const val QUEUE_QUEUING = "queue_queuing"
        /**
         * Has an _M twin, SHARE_CARD_QR_CODE_PROMPT_M, in the next block; the suffix is part of
         * the value, so the two are separate keys and neither falls back to the other here.
         */
        const val SHARE_CARD_QR_CODE_PROMPT = "share_card_qr_code_prompt"
        /**
         * TIPS_UNINSTALL_BG_TIPS1 sits at the end of the companion while TIPS2 is here. The
         * numeral is the last character of each value, so "tips_uninstall_bg_tips" + n gives these
         * values for n = 1 and n = 2.
         */
        const val TIPS_UNINSTALL_BG_TIPS2 = "tips_uninstall_bg_tips2"
        /**
         * Title side of the coin description dialog. The content keys are
         * CONTENT_WALLET_COIN_DESCRIPTION_DIALOG and its _OVERSEA variant; there is no _OVERSEA
         * title in this class.
         */
        const val TITLE_WALLET_COIN_DESCRIPTION_DIALOG = "title_wallet_coin_description_dialog"
        /**
         * With WEB_APP_UPDATE_TITLE and WEB_APP_UPDATE_BTN this forms a three-key set whose values
         * differ only in the final segment.
         */
        const val WEB_APP_UPDATE_MSG = "web_app_update_msg"
        /**
         * WEB_FAB_GUIDE_VIDEO and WEB_FAB_GUIDE_EXIT share this prefix; FAB is lowercase in each
         * value, as "web_fab_guide_".
         */
        const val WEB_FAB_GUIDE_FULLSCREEN = "web_fab_guide_fullscreen"

        /**
         * Unlike APP_NOTICE_ORIENT_TIP_SUB_TITLE, SUBTITLE is one word here in both name and
         * value, so a search for "sub_title" will not find this key.
         */
        const val APP_SHARE_SUBTITLE = "app_share_subtitle"
        const val CANNOT_OPEN_FLOATING_ENQUEUE_DIALOG_WHEN_SCREEN_PORTRAIT =
            "cannot_open_floating_enqueue_dialog_when_screen_portrait"
        /**
         * ZENNORIO_ENTER_GAME_SPECIFY extends this value with "_specify"; a startsWith test on
         * "zennorio_enter_game" therefore matches both keys, and only exact equality tells them
         * apart.
         */
        const val ZENNORIO_ENTER_GAME = "zennorio_enter_game"
        /**
         * With the _TITLE and the BUTTON_ON and BUTTON_OFF keys, this makes four keys under the
         * COMPATIBLE_MODE_DESCRIPTION_DIALOG_ prefix.
         */
        const val COMPATIBLE_MODE_DESCRIPTION_DIALOG_CONTENT =
            "compatible_mode_description_dialog_content"
        /**
         * Base form; its _OVERSEA twin follows in the next block. FREE_TIME has an underscore
         * here, while keys such as DEFAULT_TITLE_USING_FREETIME write FREETIME as one word.
         */
        const val CONTENT_WALLET_FREE_TIME_DESCRIPTION_DIALOG =
            "content_wallet_free_time_description_dialog"
        /**
         * Part of a DEFAULT_TITLE_USING_ trio with CLOUD_COIN and PLAYCARD. The plain TITLE_USING_
         * set uses COIN, FREETIME and PLAYCARD, so only two of the three tails match between the
         * sets.
         */
        const val DEFAULT_TITLE_USING_FREETIME = "default_title_using_freetime"
        /**
         * Written FLOATBALL here but FLOATINGBALL in the picture quality keys and FLOAT_BALL in
         * CONTROLLER_OPEN_FLOAT_BALL_GUIDE; each value follows its own name, so a search on one
         * form misses the others.
         */
        const val FLOATBALL_PLAYCARD_AVAILABLE = "floatball_playcard_available"
        /**
         * Pairs with GAME_NAME_GLOBAL; the region tail is lowercase in both values, and the caller
         * picks the constant directly.
         */
        const val GAME_NAME_CN = "game_name_cn"
        const val IS_ADDED_TO_DESKTOP = "is_added_to_desktop"
        const val LAUNCHER_ENQUEUE_OPERATION_TIMEOUT =
            "launcher_enqueue_operation_timeout"
        /**
         * NET_WORK is split in both name and value. NET_WORK_ERROR2 adds the digit with no
         * underscore, so its value is "net_work_error2", not "net_work_error_2".
         */
        const val NET_WORK_ERROR = "net_work_error"
        /**
         * PAY_SUCCESS_DESC extends this value with "_desc"; the same base-plus-_desc pattern
         * recurs for PAY_TIME_OUT and PAY_FAILED.
         */
        const val PAY_SUCCESS = "pay_success"
        /**
         * First of the QUEUE_STATE_ series: CROWD, EMPTY, FULL and LESS, one per block in that
         * alphabetical order. Each is a plain text key with no rank or number attached, so any
         * ordering between the states lives with the caller.
         */
        const val QUEUE_STATE_CROWD = "queue_state_crowd"
        /**
         * The _M suffix also appears on STAR_CARD_PROMPT_TEXT_M, STAR_CARD_TITLE_M and several
         * WEB_COLLECT_ keys; in each case it is literal text in the value.
         */
        const val SHARE_CARD_QR_CODE_PROMPT_M = "share_card_qr_code_prompt_m"
        /**
         * Three uninstall tip stages appear by name, BG, FINISHED_BG and UNINSTALLING_BG, each
         * with TIPS1 and TIPS2. UNINSTALL_BG_TIPS_TIPS1 is a separate key with another word order
         * and no TIPS_ prefix.
         */
        const val TIPS_UNINSTALL_FINISHED_BG_TIPS1 =
            "tips_uninstall_finished_bg_tips1"
        const val TITLE_WALLET_FREE_TIME_DESCRIPTION_DIALOG =
            "title_wallet_free_time_description_dialog"
        const val WEB_APP_UPDATE_TITLE = "web_app_update_title"
        const val WEB_FAB_GUIDE_VIDEO = "web_fab_guide_video"

        const val APP_SHARE_TITLE = "app_share_title"
        /**
         * The code number is part of the value as digits, so "cg_error_code_" + code + "_msg"
         * reproduces this key for 1025 and its neighbours for 1026 and 1027.
         * START_GAME_CG_ERROR_CODE_1025_MSG is a different key with a longer prefix.
         */
        const val CG_ERROR_CODE_1025_MSG = "cg_error_code_1025_msg"
        const val ZENNORIO_ENTER_GAME_SPECIFY =
            "zennorio_enter_game_specify"
        const val COMPATIBLE_MODE_DESCRIPTION_DIALOG_TITLE =
            "compatible_mode_description_dialog_title"
        const val CONTENT_WALLET_FREE_TIME_DESCRIPTION_DIALOG_OVERSEA =
            "content_wallet_free_time_description_dialog_oversea"
        const val DEFAULT_TITLE_USING_PLAYCARD =
            "default_title_using_playcard"
        /**
         * The value keeps camel case and an uppercase tail, "floatingBall_pictureQuality_HD".
         * Lowercasing the constant name gives "floatingball_picturequality_hd", which is not equal
         * under Kotlin's case-sensitive String equality, so the constant must be used rather than
         * a string built from its name.
         */
        const val FLOATINGBALL_PICTUREQUALITY_HD =
            "floatingBall_pictureQuality_HD"
        const val GAME_NAME_GLOBAL = "game_name_global"
        const val JUMP_TO_NEW_TAB_PAGE_TIPS = "jump_to_new_tab_page_tips"
        /**
         * Base of a series: _DEFAULT, _PROGRESS, _RANK and _WAITINGTIME extend this value, and
         * SUCCESS_CONTENT, SUCCESS_TITLE and TITLE are siblings under
         * LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_. A startsWith test on this value also matches its
         * four extensions.
         */
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_CONTENT =
            "launcher_enqueue_service_notification_content"
        const val NET_WORK_ERROR2 = "net_work_error2"
        const val PAY_SUCCESS_DESC = "pay_success_desc"
        const val QUEUE_STATE_EMPTY = "queue_state_empty"
        const val SHARE_CARD_STAR = "share_card_star"
        const val TIPS_UNINSTALL_FINISHED_BG_TIPS2 =
            "tips_uninstall_finished_bg_tips2"
        /**
         * This OBREVO dialog family uses the word from its name inside its value. The same is not
         * true of the TITLE_APP_/CONTENT_APP_ dialog constants further down.
         */
        const val TITLE_OBREVO_CUSTOM_DIALOG_TYPE1 =
            "title_obrevo_custom_dialog_type1"
        /**
         * Paired with WEB_BLOCK_URL_DIALOG_TITLE in the next block; the MSG and TITLE split recurs
         * in WEB_CHOOSE_CLIENT_ and WEB_DISABLE_PAYMENT_.
         */
        const val WEB_BLOCK_URL_DIALOG_MSG = "web_block_url_dialog_msg"
        /**
         * WEB_MOBILE_FRESHER_WIZARD, TIP_FRESHER_WIZARD and DEFAULT_TIP_FRESHER_WIZARD end in the
         * same tail; each is its own value, and none is derived from this one.
         */
        const val WEB_FRESHER_WIZARD = "web_fresher_wizard"

        /**
         * Its value spells the last word "queueing", while BLOCKED_WHEN_QUEUING spells it
         * "queuing", so the two values differ by more than the AREA_ prefix and a text search must
         * try both forms.
         */
        const val AREA_BLOCKED_WHEN_QUEUEING = "area_blocked_when_queueing"
        const val CG_ERROR_CODE_1026_MSG = "cg_error_code_1026_msg"
        const val ZENNORIO_HELP_AND_FEEDBACK = "zennorio_help_and_feedback"
        const val COMPATIBLE_MODE_SETTING_LABEL =
            "compatible_mode_setting_label"
        /**
         * For each number 1 to 5 there is a TITLE_ and a CONTENT_ OBREVO dialog key; the content
         * key for a number sits one block after the title key for the same number.
         */
        const val CONTENT_OBREVO_CUSTOM_DIALOG_TYPE1 =
            "content_obrevo_custom_dialog_type1"
        /**
         * Related by words to UNLIMITED_PLAY_TIME_TITLE and
         * GOODS_PAGE_PLAYCARD_UNLIMITED_PLAY_TIME_PRIVILEGE_TOOLTIP, but each holds a separate
         * value.
         */
        const val DEFAULT_UNLIMITED_PLAY_TIME =
            "default_unlimited_play_time"
        /**
         * The picture quality tails are HD, LD, SD, SLD and UHD, each uppercase in the value. HD
         * and SD also exist as standalone keys whose values are lowercase "hd" and "sd", so these
         * tails and those keys never compare equal.
         */
        const val FLOATINGBALL_PICTUREQUALITY_LD =
            "floatingBall_pictureQuality_LD"
        const val GAME_NET_STATUS_BAD = "game_net_status_bad"
        /**
         * The leading KEY_ is kept in the value, "key_message_play_card_active"; nothing here
         * strips it. KEY_MESSAGE_PLAY_CARD_DISABLE is the counterpart.
         */
        const val KEY_MESSAGE_PLAY_CARD_ACTIVE =
            "key_message_play_card_active"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_CONTENT_DEFAULT =
            "launcher_enqueue_service_notification_content_default"
        /**
         * NETWORK is one word here, unlike NET_WORK_ERROR; DISCONNECT_NOTICE is a separate key
         * with the words in another order.
         */
        const val NETWORK_DISCONNECT = "network_disconnect"
        /**
         * TIME_OUT is two words in both name and value; HTTP_TIME_OUT follows the same form.
         */
        const val PAY_TIME_OUT = "pay_time_out"
        const val QUEUE_STATE_FULL = "queue_state_full"
        const val SHARE_CARD_TITLE = "share_card_title"
        const val TIPS_UNINSTALLING_BG_TIPS1 =
            "tips_uninstalling_bg_tips1"
        const val TITLE_OBREVO_CUSTOM_DIALOG_TYPE2 =
            "title_obrevo_custom_dialog_type2"
        const val WEB_BLOCK_URL_DIALOG_TITLE =
            "web_block_url_dialog_title"
        const val WEB_GO_DOWNLOAD = "web_go_download"

        /**
         * AREA_NAME_ keys take a region tail (JAPAN, KOREA, NORTH_AMERICA, SOUTHEAST_ASIA) that is
         * lowercase in each value, so "area_name_" plus a lowercased region name gives one of
         * these keys.
         */
        const val AREA_CURRENT = "area_current"
        const val CG_ERROR_CODE_1027_MSG = "cg_error_code_1027_msg"
        const val ZENNORIO_LANGUAGE_GET_STRING_ERROR =
            "zennorio_language_get_string_error"
        /**
         * The COMSUME_LIST_ pair (COIN_AMOUNT, FREETIME_AMOUNT) and the CONSUME_LIST_BUTTON_
         * series spell their first word differently in both names and values, so a search on one
         * prefix does not list the other.
         */
        const val COMSUME_LIST_COIN_AMOUNT = "comsume_list_coin_amount"
        const val CONTENT_OBREVO_CUSTOM_DIALOG_TYPE2 =
            "content_obrevo_custom_dialog_type2"
        /**
         * WORSE and BAD wording give separate keys: DEFAULT_BAD_NETWORK_TIP, NOTICE_WORSE_NETWORK
         * and NOTICE_BAD_NETWORK each hold their own value.
         */
        const val DEFAULT_WORSE_NETWORK_TIP = "default_worse_network_tip"
        const val FLOATINGBALL_PICTUREQUALITY_SD =
            "floatingBall_pictureQuality_SD"
        const val GAME_PAYMENT_IS_BLOCKED = "game_payment_is_blocked"
        const val KEY_MESSAGE_PLAY_CARD_DISABLE =
            "key_message_play_card_disable"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_CONTENT_PROGRESS =
            "launcher_enqueue_service_notification_content_progress"
        /**
         * The digits are literal text in the value. No code here maps a number to this key, so a
         * caller holding the number selects the constant itself.
         */
        const val NETWORK_ERROR_429 = "network_error_429"
        const val PAY_TIME_OUT_DESC = "pay_time_out_desc"
        const val QUEUE_STATE_LESS = "queue_state_less"
        const val SHORTCUT_UNINSTALL = "shortcut_uninstall"
        const val TIPS_UNINSTALLING_BG_TIPS2 =
            "tips_uninstalling_bg_tips2"
        const val TITLE_OBREVO_CUSTOM_DIALOG_TYPE3 =
            "title_obrevo_custom_dialog_type3"
        /**
         * WEB_CHOOSE_ keys come as MSG and TITLE for CLIENT and as DESC and TITLE for MOUSE and
         * TOUCH, plus WEB_CHOOSE_CONFIRM; each tail is lowercase in the value.
         */
        const val WEB_CHOOSE_CLIENT_MSG = "web_choose_client_msg"
        /**
         * HEVC is lowercase in the value "web_hevc_error_tips_btn"; WEB_HEVC_ERROR_TIPS_MSG is the
         * message counterpart.
         */
        const val WEB_HEVC_ERROR_TIPS_BTN = "web_hevc_error_tips_btn"

        const val AREA_GET_AREA_LIST_FAIL = "area_get_area_list_fail"
        /**
         * The status word keeps its capital in the value, "cg_gpu_device_status_msg_Disabled". All
         * five CG_GPU_DEVICE_STATUS_MSG_ keys do this, so code that appends a status name to the
         * prefix must keep its exact case, e.g. "Disabled", not "disabled".
         */
        const val CG_GPU_DEVICE_STATUS_MSG_DISABLED =
            "cg_gpu_device_status_msg_Disabled"
        const val ZENNORIO_MOBILE_NETWORK_TIP =
            "zennorio_mobile_network_tip"
        const val COMSUME_LIST_FREETIME_AMOUNT =
            "comsume_list_freetime_amount"
        const val CONTENT_OBREVO_CUSTOM_DIALOG_TYPE3 =
            "content_obrevo_custom_dialog_type3"
        /**
         * BADNETWORK is one word here, while DEFAULT_BAD_NETWORK_ALERT writes it as two; both
         * values follow their names.
         */
        const val DESC_BADNETWORK_ALERT = "desc_badnetwork_alert"
        const val FLOATINGBALL_PICTUREQUALITY_SLD =
            "floatingBall_pictureQuality_SLD"
        const val GAME_PREVIEW_WINDOW_TITLE = "game_preview_window_title"
        const val KEY_TIP_MI_COINS_OFF = "key_tip_mi_coins_off"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_CONTENT_RANK =
            "launcher_enqueue_service_notification_content_rank"
        const val NO_ACTION_EXIT = "no_action_exit"
        /**
         * Pairs with PAY_UA_NOTICE_TITLE; UA stays lowercase in both values.
         */
        const val PAY_UA_NOTICE_CLICK = "pay_ua_notice_click"
        const val QUEUE_SUBTITLE = "queue_subtitle"
        /**
         * PC_SHOW_CURSOR_GUIDE_TIPS and MAC_SHOW_CURSOR_GUIDE_TIPS are separate prefixed keys;
         * nothing here picks one of the three by platform.
         */
        const val SHOW_CURSOR_GUIDE_TIPS = "show_cursor_guide_tips"
        /**
         * ZENNORIO_TITLE_BAD_NETWORK is a different key with the prefix in front; the two values
         * never collide.
         */
        const val TITLE_BAD_NETWORK = "title_bad_network"
        const val TITLE_OBREVO_CUSTOM_DIALOG_TYPE4 =
            "title_obrevo_custom_dialog_type4"
        const val WEB_CHOOSE_CLIENT_TITLE = "web_choose_client_title"
        const val WEB_HEVC_ERROR_TIPS_MSG = "web_hevc_error_tips_msg"

        const val AREA_NAME_JAPAN = "area_name_japan"
        /**
         * The capitals inside the word also remain: the value ends "DriverNotInstalled" while the
         * name ends DRIVERNOTINSTALLED with no separators, so neither lowercasing nor splitting
         * the name reproduces it.
         */
        const val CG_GPU_DEVICE_STATUS_MSG_DRIVERNOTINSTALLED =
            "cg_gpu_device_status_msg_DriverNotInstalled"
        /**
         * With CHOOSE_OK and CHOOSE_OK_BEGIN_GAME this forms the choice set of the net exception
         * keys. CHOOSE_OK is a prefix of CHOOSE_OK_BEGIN_GAME, so a startsWith test on
         * "zennorio_net_exception_choose_ok" returns both.
         */
        const val ZENNORIO_NET_EXCEPTION_CHOOSE_CANCEL =
            "zennorio_net_exception_choose_cancel"
        const val CONFIRM_COMPATIBLE_MODE_DIALOG =
            "confirm_compatible_mode_dialog"
        const val CONTENT_OBREVO_CUSTOM_DIALOG_TYPE4 =
            "content_obrevo_custom_dialog_type4"
        /**
         * DESC_COMPATIBLE_MODE_ holds four keys: DIALOG, ERROR_DOWNLOAD_DIALOG,
         * ERROR_SWITCH_DIALOG and SWITCH.
         */
        const val DESC_COMPATIBLE_MODE_DIALOG =
            "desc_compatible_mode_dialog"
        const val FLOATINGBALL_PICTUREQUALITY_UHD =
            "floatingBall_pictureQuality_UHD"
        const val GAME_RECEIVE_GAME_LOGOUT = "game_receive_game_logout"
        /**
         * DEFAULT_TIP_PLAY_CARD_OFF_SHELF is a separate DEFAULT_ form with its own value; the KEY_
         * prefix here is literal.
         */
        const val KEY_TIP_PLAY_CARD_OFF_SHELF = "key_tip_play_card_off_shelf"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_CONTENT_WAITINGTIME =
            "launcher_enqueue_service_notification_content_waitingtime"
        const val NO_WECHAT_NOTICE = "no_wechat_notice"
        const val PAY_UA_NOTICE_TITLE = "pay_ua_notice_title"
        const val QUEUE_SUCCESS = "queue_success"
        /**
         * SPAN_ is literal in the value; SPAN_DISPLAY_BOTH, SPAN_DISPLAY_ONLY_ESTIMATED_TIME,
         * SPAN_DISPLAY_ONLY_QUEUE_LENGTH and SPAN_PLEASE_ENTER_GAME_IN_TIME share it.
         */
        const val SPAN_CURRENT_RANK_IN_QUEUE = "span_current_rank_in_queue"
        /**
         * CONTENT_CHANGED_SCREENSHOT_SAVE_DIR and BUTTON_CANCEL_CHANGED_SCREENSHOT_SAVE_DIR
         * complete this set. DIR is shortened in all three, while LABEL_SCREENSHOT_SAVE_DIRECTORY
         * spells it out.
         */
        const val TITLE_CHANGED_SCREENSHOT_SAVE_DIR =
            "title_changed_screenshot_save_dir"
        const val TITLE_OBREVO_CUSTOM_DIALOG_TYPE5 =
            "title_obrevo_custom_dialog_type5"
        const val WEB_CHOOSE_CONFIRM = "web_choose_confirm"
        /**
         * "web_home" is a prefix of the values of WEB_HOME_REMAIN_DURATION, _REMAIN_HOUR,
         * _REMAIN_MIN, WEB_HOME_SUBTITLE and WEB_HOME_TITLE, so startsWith("web_home") selects six
         * keys including this one.
         */
        const val WEB_HOME = "web_home"

        const val AREA_NAME_KOREA = "area_name_korea"
        const val CG_GPU_DEVICE_STATUS_MSG_NOTWORKING =
            "cg_gpu_device_status_msg_NotWorking"
        const val ZENNORIO_NET_EXCEPTION_CHOOSE_OK =
            "zennorio_net_exception_choose_ok"
        /**
         * CONSUME_LIST_BUTTON_ has six keys, one per consecutive block:
         * CLOUD_COIN_DURATION_HISTORY, CLOUD_COIN_HISTORY, FREE_TIME_COST, FREE_TIME_HISTORY,
         * FREE_TIME_INCOME and MYB_COST. CLOUD_COIN_HISTORY is not a prefix of this one because
         * DURATION sits in the middle.
         */
        const val CONSUME_LIST_BUTTON_CLOUD_COIN_DURATION_HISTORY =
            "consume_list_button_cloud_coin_duration_history"
        const val CONTENT_OBREVO_CUSTOM_DIALOG_TYPE5 =
            "content_obrevo_custom_dialog_type5"
        const val DESC_COMPATIBLE_MODE_ERROR_DOWNLOAD_DIALOG =
            "desc_compatible_mode_error_download_dialog"
        /**
         * FLUENCY_PRIORITY_MODE_DIALOG_ has CANCEL, CONFIRM, TIP_CONTENT and TIP_TITLE;
         * LABEL_FLUENCY_PRIORITY is a separate, shorter key.
         */
        const val FLUENCY_PRIORITY_MODE_DIALOG_CANCEL =
            "fluency_priority_mode_dialog_cancel"
        const val GAME_SERVER_BUSY = "game_server_busy"
        /**
         * SETTINGS is plural here and in LABEL_ACCOUNT_SETTINGS and LABEL_APP_SETTINGS, but
         * singular in LABEL_ACCOUNT_SETTING_TEXT and LABEL_CLOSE_APP_SETTING; the values follow
         * the names.
         */
        const val LABEL_ABOUT_SETTINGS = "label_about_settings"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_SUCCESS_CONTENT =
            "launcher_enqueue_service_notification_success_content"
        const val NODE_INFO_NAME = "node_info_name"
        /**
         * PAYING_CONTENT extends this value, so "paying" is both a full key and a prefix.
         */
        const val PAYING = "paying"
        const val QUEUE_TIP_FLOATING = "queue_tip_floating"
        const val SPAN_DISPLAY_BOTH = "span_display_both"
        const val TITLE_COMPATIBLE_MODE_DIALOG =
            "title_compatible_mode_dialog"
        const val TOAST_AUTO_ENTER_COIN_QUEUE =
            "toast_auto_enter_coin_queue"
        const val WEB_CHOOSE_MOUSE_DESC = "web_choose_mouse_desc"
        const val WEB_HOME_REMAIN_DURATION = "web_home_remain_duration"

        const val AREA_NAME_NORTH_AMERICA = "area_name_north_america"
        const val CG_GPU_DEVICE_STATUS_MSG_UNKNOWN =
            "cg_gpu_device_status_msg_Unknown"
        const val ZENNORIO_NET_EXCEPTION_CHOOSE_OK_BEGIN_GAME =
            "zennorio_net_exception_choose_ok_begin_game"
        const val CONSUME_LIST_BUTTON_CLOUD_COIN_HISTORY =
            "consume_list_button_cloud_coin_history"
        /**
         * Not related by value to PAY_CONTINUE or CLOSE_GAME_WINDOW_RESUME_GAME_BUTTON; each is
         * its own key.
         */
        const val CONTINUE_GAME = "continue_game"
        const val DESC_COMPATIBLE_MODE_ERROR_SWITCH_DIALOG =
            "desc_compatible_mode_error_switch_dialog"
        const val FLUENCY_PRIORITY_MODE_DIALOG_CONFIRM =
            "fluency_priority_mode_dialog_confirm"
        /**
         * SERVER_ERROR on its own is the separate key "server_error"; this one keeps the GAME_
         * prefix in its value.
         */
        const val GAME_SERVER_ERROR = "game_server_error"
        const val LABEL_ACCOUNT_SETTING_TEXT =
            "label_account_setting_text"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_SUCCESS_TITLE =
            "launcher_enqueue_service_notification_success_title"
        const val NODE_INFO_QUEUE_STATE = "node_info_queue_state"
        const val PAYING_CONTENT = "paying_content"
        /**
         * Extends the value of QUEUE_TIP_FLOATING with "_success".
         */
        const val QUEUE_TIP_FLOATING_SUCCESS =
            "queue_tip_floating_success"
        const val SPAN_DISPLAY_ONLY_ESTIMATED_TIME =
            "span_display_only_estimated_time"
        /**
         * The maintenance keys come in plain and DEFAULT_ forms: TITLE_DEFAULT_MAINTENANCE with
         * DEFAULT_TITLE_DEFAULT_MAINTENANCE, and CONTENT_DEFAULT_MAINTENANCE with
         * DEFAULT_CONTENT_DEFAULT_MAINTENANCE; the DEFAULT_ forms contain the word twice in their
         * values.
         */
        const val TITLE_DEFAULT_MAINTENANCE = "title_default_maintenance"
        const val TOAST_INPUT_ERROR = "toast_input_error"
        const val WEB_CHOOSE_MOUSE_TITLE = "web_choose_mouse_title"
        const val WEB_HOME_REMAIN_HOUR = "web_home_remain_hour"

        const val AREA_NAME_SOUTHEAST_ASIA = "area_name_southeast_asia"
        const val CG_GPU_DEVICE_STATUS_MSG_WORKINGPROPERLY =
            "cg_gpu_device_status_msg_WorkingProperly"
        const val ZENNORIO_NET_EXCEPTION_WIFI_CONTENT =
            "zennorio_net_exception_wifi_content"
        const val CONSUME_LIST_BUTTON_FREE_TIME_COST =
            "consume_list_button_free_time_cost"
        /**
         * FLOAT_BALL has an underscore here, a third form next to FLOATBALL_ and FLOATINGBALL_; a
         * search must try each.
         */
        const val CONTROLLER_OPEN_FLOAT_BALL_GUIDE =
            "controller_open_float_ball_guide"
        const val DESC_COMPATIBLE_MODE_SWITCH = "desc_compatible_mode_switch"
        const val FLUENCY_PRIORITY_MODE_DIALOG_TIP_CONTENT =
            "fluency_priority_mode_dialog_tip_content"
        /**
         * Several start-failure keys exist side by side: GAME_START_EXCEPTION, GAME_START_FAILED,
         * START_FAILED, TITLE_START_GAME_FAILED and CONTENT_START_GAME_FAILED, each with its own
         * value.
         */
        const val GAME_START_EXCEPTION = "game_start_exception"
        const val LABEL_ACCOUNT_SETTINGS = "label_account_settings"
        const val LAUNCHER_ENQUEUE_SERVICE_NOTIFICATION_TITLE =
            "launcher_enqueue_service_notification_title"
        const val NODE_UNAVAILABLE = "node_unavailable"
        /**
         * Uses the PAYMENT_ prefix, while PAY_CANCEL and PAY_CANCEL_MESSAGE use PAY_; the three
         * values share no prefix.
         */
        const val PAYMENT_CANCELLED = "payment_cancelled"
        const val REFUND_DEFAULT_REASON = "refund_default_reason"
        const val SPAN_DISPLAY_ONLY_QUEUE_LENGTH =
            "span_display_only_queue_length"
        /**
         * TITLE_ENQUEUE_DIALOG_PAY_QUEUE is its pair. The DEFAULT_ forms are
         * DEFAULT_TITLE_ENQUEUE_DIALOG_PAY_QUEUE and DEFAULT_TITLE_ENQUEUE_DIALOG_QUEUE, where
         * QUEUE stands without NORMAL_.
         */
        const val TITLE_ENQUEUE_DIALOG_NORMAL_QUEUE =
            "title_enqueue_dialog_normal_queue"
        const val TOAST_PLEASE_SELECT_GOODS = "toast_please_select_goods"
        const val WEB_CHOOSE_TOUCH_DESC = "web_choose_touch_desc"
        const val WEB_HOME_REMAIN_MIN = "web_home_remain_min"

        /**
         * AREA_SELECT_ holds HINT, RECOMMENDED, SETTING and TITLE, one per consecutive block.
         */
        const val AREA_SELECT_HINT = "area_select_hint"
        /**
         * CGSDK is one lowercase token in the value, unlike the CG_ prefix of the error code keys.
         * The three CGSDK_ALERT_CONTENT_ keys end in SERVER_CONNECT_TIMEOUT, SERVER_RELEASED and
         * TOKEN_INVALID.
         */
        const val CGSDK_ALERT_CONTENT_SERVER_CONNECT_TIMEOUT =
            "cgsdk_alert_content_server_connect_timeout"
        const val ZENNORIO_NETWORK_TYPE_MOBILE =
            "zennorio_network_type_mobile"
        const val CONSUME_LIST_BUTTON_FREE_TIME_HISTORY =
            "consume_list_button_free_time_history"
        /**
         * COPY_LINK_BTN, COPY_LINK_SUCCESS and COPY_LINK_TEXT are apart from SHARE_CARD_COPY_LINK
         * and WEB_COLLECT_COPY_BTN, though the words overlap.
         */
        const val COPY_LINK_BTN = "copy_link_btn"
        const val DISCONNECT_NOTICE = "disconnect_notice"
        const val FLUENCY_PRIORITY_MODE_DIALOG_TIP_TITLE =
            "fluency_priority_mode_dialog_tip_title"
        const val GAME_START_FAILED = "game_start_failed"
        const val LABEL_APP_SETTINGS = "label_app_settings"
        /**
         * MIN is a tail in LAUNCHER_ENQUEUE_WAITING_MIN, ENQUEUE_ESTIMATED_TIME_MIN,
         * LAST_TIME_MIN, WEB_HOME_REMAIN_MIN and FORMAT_FREE_TIME_MIN; each is a separate value.
         */
        const val LAUNCHER_ENQUEUE_WAITING_MIN =
            "launcher_enqueue_waiting_min"
        const val NOTICE_BAD_NETWORK = "notice_bad_network"
        const val PAYMENT_INTERCEPT_TIPS = "payment_intercept_tips"
        /**
         * RESOLUTION_DIALOG_ has CHANGE_RESELECT_TIPS, REMARKS_TIPS and TITLE;
         * RESOLUTION_SETTINGS_REMARKS_TIPS is a different key with SETTINGS where this one has
         * DIALOG.
         */
        const val RESOLUTION_DIALOG_CHANGE_RESELECT_TIPS =
            "resolution_dialog_change_reselect_tips"
        const val SPAN_PLEASE_ENTER_GAME_IN_TIME =
            "span_please_enter_game_in_time"
        const val TITLE_ENQUEUE_DIALOG_PAY_QUEUE =
            "title_enqueue_dialog_pay_queue"
        const val TOP_NOTICE_PLAYCARD = "top_notice_playcard"
        const val WEB_CHOOSE_TOUCH_TITLE = "web_choose_touch_title"
        const val WEB_HOME_SUBTITLE = "web_home_subtitle"

        const val AREA_SELECT_RECOMMENDED = "area_select_recommended"
        const val CGSDK_ALERT_CONTENT_SERVER_RELEASED =
            "cgsdk_alert_content_server_released"
        const val ZENNORIO_OVER_COIN_LIMIT = "zennorio_over_coin_limit"
        const val CONSUME_LIST_BUTTON_FREE_TIME_INCOME =
            "consume_list_button_free_time_income"
        const val COPY_LINK_SUCCESS = "copy_link_success"
        /**
         * Shares the DISPATCH_ prefix with DISPATCH_COMPATIBILITY_CHECK_DIALOG_CONTENT and with
         * the DISPATCH_NODENAME_ series.
         */
        const val DISPATCH_CELLULAR_NETWORK_DIALOG_CONTENT =
            "dispatch_cellular_network_dialog_content"
        /**
         * A one-word key; LABEL_FLUENCY_PRIORITY and the FLUENCY_ dialog keys use another stem, so
         * "fluent" is not their prefix.
         */
        const val FLUENT = "fluent"
        const val GAME_TIME_RUN_OUT_DIALOG_COIN_PRIVILEGE_TIPS =
            "game_time_run_out_dialog_coin_privilege_tips"
        const val LABEL_CLICK_REDO_UPDATE_LAUNCHER_AGAIN =
            "label_click_redo_update_launcher_again"
        const val LAUNCHER_ERROR_MESSAGE_FETCH_NODE_FAILED =
            "launcher_error_message_fetch_node_failed"
        const val NOTICE_WORSE_NETWORK = "notice_worse_network"
        /**
         * PC_GAME_WINDOW_RESOLUTION_CHANGED_TIPS is a separate PC_ key, and
         * TIP_DETECT_RESOLUTION_CHANGE is a third with no PC_ prefix.
         */
        const val PC_DPI_CHANGED_TIPS = "pc_dpi_changed_tips"
        const val RESOLUTION_DIALOG_REMARKS_TIPS =
            "resolution_dialog_remarks_tips"
        const val STAR_CARD_CONFIRM_BUTTON_TEXT =
            "star_card_confirm_button_text"
        const val TITLE_ENQUEUE_USING_COIN =
            "title_enqueue_using_coin"
        /**
         * The value is "txt_lackSpaceTip", camel case after the prefix; lowercasing the name gives
         * "txt_lackspacetip", which does not equal it.
         */
        const val TXT_LACKSPACETIP = "txt_lackSpaceTip"
        /**
         * WEB_CLICK_START_GAME_ENTER extends this value with "_enter".
         */
        const val WEB_CLICK_START_GAME = "web_click_start_game"
        const val WEB_HOME_TITLE = "web_home_title"

        const val AREA_SELECT_SETTING = "area_select_setting"
        const val CGSDK_ALERT_CONTENT_TOKEN_INVALID =
            "cgsdk_alert_content_token_invalid"
        const val ZENNORIO_PASSPORT_ID = "zennorio_passport_id"
        const val CONSUME_LIST_BUTTON_MYB_COST =
            "consume_list_button_myb_cost"
        const val COPY_LINK_TEXT = "copy_link_text"
        const val DISPATCH_COMPATIBILITY_CHECK_DIALOG_CONTENT =
            "dispatch_compatibility_check_dialog_content"
        /**
         * FORBIDDEN_DIALOG_ holds MESSAGE, REASON, REASON_1 to REASON_4, SUBTITLE,
         * SUBTITLE_OVERSEA and TITLE. A numbered reason is "forbidden_dialog_reason_" plus the
         * digit, e.g. 3 gives "forbidden_dialog_reason_3"; the unnumbered REASON has no trailing
         * underscore.
         */
        const val FORBIDDEN_DIALOG_MESSAGE = "forbidden_dialog_message"
        const val GAME_TITLE_WIFI_DISCONNECTED =
            "game_title_wifi_disconnected"
        const val LABEL_CLOSE_APP_SETTING = "label_close_app_setting"
        const val LAUNCHER_LOGIN_VERIFY_ERROR =
            "launcher_login_verify_error"
        const val NOTIFICATION_NOTICE = "notification_notice"
        const val PC_GAME_WINDOW_RESOLUTION_CHANGED_TIPS =
            "pc_game_window_resolution_changed_tips"
        const val RESOLUTION_DIALOG_TITLE = "resolution_dialog_title"
        const val STAR_CARD_PROMPT_TEXT = "star_card_prompt_text"
        const val TITLE_GAME_ERROR = "title_game_error"
        /**
         * The value is the name in lowercase, "ud"; it stands among unrelated keys, not beside HD,
         * SD or BD.
         */
        const val UD = "ud"
        const val WEB_CLICK_START_GAME_ENTER = "web_click_start_game_enter"
        /**
         * Three forms exist: this WEB_ one, LAUNCHER_CONTENT_WALLET_INSUFFICIENT and its _OVERSEA
         * variant; LAUNCHER_TITLE_WALLET_INSUFFICIENT is the title side.
         */
        const val WEB_LAUNCHER_CONTENT_WALLET_INSUFFICIENT =
            "web_launcher_content_wallet_insufficient"

        const val AREA_SELECT_TITLE = "area_select_title"
        /**
         * SETTING_LANGUAGE_DIALOG_CONTENT and APP_LANGUAGE_SETTINGS_DIALOG_TITLE hold related
         * language dialog text, but the three values share no prefix.
         */
        const val CHANGE_LANGUAGE_DIALOG_CONTENT =
            "change_language_dialog_content"
        const val ZENNORIO_PASSPORT_SECURITY =
            "zennorio_passport_security"
        const val CONSUME_RECORD_GAME_TIME = "consume_record_game_time"
        /**
         * COPY_TO_CLIPBOARD_FINISHED is its sibling; both keep the full "copy_to_clipboard_"
         * prefix.
         */
        const val COPY_TO_CLIPBOARD_EMPTY =
            "copy_to_clipboard_empty"
        /**
         * The value keeps a capital inside, "dispatch_nodeName_1". Lowercasing the name gives
         * "dispatch_nodename_1", which Kotlin's case-sensitive equality treats as different, so
         * code building "dispatch_nodeName_" + n must keep the capital N.
         */
        const val DISPATCH_NODENAME_1 = "dispatch_nodeName_1"
        const val FORBIDDEN_DIALOG_REASON = "forbidden_dialog_reason"
        /**
         * Three GAME_WALLET_STATUS_ keys join two balances with _TO_: FREE_TIME_TO_CLOUD_COIN,
         * PLAY_CARD_TO_CLOUD_COIN and PLAY_CARD_TO_FREE_TIME. Nothing here orders or combines
         * them.
         */
        const val GAME_WALLET_STATUS_FREE_TIME_TO_CLOUD_COIN =
            "game_wallet_status_free_time_to_cloud_coin"
        const val LABEL_COIN_ENQUEUE_SPEED_UP =
            "label_coin_enqueue_speed_up"
        const val LAUNCHER_START_GAME = "launcher_start_game"
        /**
         * Its companion NOTIFICATION_SOURCE_NAME_4 is in the next block; the digit follows an
         * underscore in both values.
         */
        const val NOTIFICATION_SOURCE_NAME_1 =
            "notification_source_name_1"
        const val PC_HOVER_BALL_GUIDE_TIPS = "pc_hover_ball_guide_tips"
        /**
         * RESOLUTION_FULL_SCREEN_TEXT, RESOLUTION_RECOMMEND_TEXT and RESOLUTION_WINDOW_TEXT share
         * the _TEXT tail. FULL_SCREEN has an underscore here, while ENTER_FULLSCREEN and
         * EXIT_FULLSCREEN write it as one word.
         */
        const val RESOLUTION_FULL_SCREEN_TEXT =
            "resolution_full_screen_text"
        const val STAR_CARD_PROMPT_TEXT_M = "star_card_prompt_text_m"
        /**
         * CONTENT_GAME_KEEP_ALIVE_SETTING is the content key and LABEL_GAME_KEEP_ALIVE_DURATION a
         * related label; all three keep "game_keep_alive" in the value.
         */
        const val TITLE_GAME_KEEP_ALIVE_SETTING = "title_game_keep_alive_setting"
        const val UNINSTALL_BG_TIPS_TIPS1 = "uninstall_bg_tips_tips1"
        const val WEB_CLIENT_DOWNLOAD_UNAVAI = "web_client_download_unavai"
        /**
         * WEB_LOW_FREE_TIME_DOWNLOAD, WEB_LOW_TIME_DOWNLOAD, WEB_LOW_TIME_COST_COIN and
         * WEB_NO_TIME_DOWNLOAD are four separate values; none is derived from another.
         */
        const val WEB_LOW_FREE_TIME_DOWNLOAD = "web_low_free_time_download"

        const val AREA_SETTING_ABOUT_CONTENT =
            "area_setting_about_content"
        /**
         * ML is lowercase in the value; MOBILE_NET_TIP_FULL shares the _TIP_FULL tail.
         */
        const val CHANGE_ML_TIP_FULL = "change_ml_tip_full"
        const val ZENNORIO_PING_SERVER = "zennorio_ping_server"
        const val CONTENT_BAD_NETWORK_DIALOG =
            "content_bad_network_dialog"
        const val COPY_TO_CLIPBOARD_FINISHED =
            "copy_to_clipboard_finished"
        const val DISPATCH_NODENAME_2 = "dispatch_nodeName_2"
        const val FORBIDDEN_DIALOG_REASON_1 =
            "forbidden_dialog_reason_1"
        const val GAME_WALLET_STATUS_PLAY_CARD_TO_CLOUD_COIN =
            "game_wallet_status_play_card_to_cloud_coin"
        /**
         * Compare COMPATIBLE_MODE_SETTING_LABEL: LABEL is a prefix here and a suffix there, so no
         * single pattern matches both keys.
         */
        const val LABEL_COMPATIBLE_MODE_SWITCH =
            "label_compatible_mode_switch"
        const val LAUNCHER_TIP_SELECT_BAD_NODE =
            "launcher_tip_select_bad_node"
        const val NOTIFICATION_SOURCE_NAME_4 =
            "notification_source_name_4"
        /**
         * SDK_USER_CENTER_CONTENT is the unprefixed form; this value adds "pc_" in front.
         */
        const val PC_SDK_USER_CENTER_CONTENT =
            "pc_sdk_user_center_content"
        const val RESOLUTION_RECOMMEND_TEXT =
            "resolution_recommend_text"
        const val STAR_CARD_TITLE = "star_card_title"
        /**
         * Paired with CONTENT_GAME_SMOOTH_PRIOR_TIPS.
         */
        const val TITLE_GAME_SMOOTH_PRIOR_TIPS =
            "title_game_smooth_prior_tips"
        const val UNINSTALL_PROGRAM_APP_NAME =
            "uninstall_program_app_name"
        const val WEB_COLLECT_ADD_BTN = "web_collect_add_btn"
        const val WEB_LOW_TIME_COST_COIN = "web_low_time_cost_coin"

        const val AREA_SETTING_ABOUT_TITLE =
            "area_setting_about_title"
        /**
         * CHECKBOX_ holds BANDWIDTH, FPS, LATENCY, LOSS and NETWORK_TYPE, one per consecutive
         * block; each value is "checkbox_" plus the lowercased tail.
         */
        const val CHECKBOX_BANDWIDTH = "checkbox_bandwidth"
        const val ZENNORIO_QUEUE_EXIT_TIP = "zennorio_queue_exit_tip"
        const val CONTENT_CHANGED_SCREENSHOT_SAVE_DIR =
            "content_changed_screenshot_save_dir"
        /**
         * SPEEDUP is one word here; ACTION_SPEED_UP_CANCEL and BTN_SPEED_UP write it as two, so
         * the values differ in underscores as well as prefix.
         */
        const val CREDIT_SPEEDUP_ALERT_BUTTON_CANCEL =
            "credit_speedup_alert_button_cancel"
        const val DISPATCH_NODENAME_3 = "dispatch_nodeName_3"
        const val FORBIDDEN_DIALOG_REASON_2 =
            "forbidden_dialog_reason_2"
        const val GAME_WALLET_STATUS_PLAY_CARD_TO_FREE_TIME =
            "game_wallet_status_play_card_to_free_time"
        const val LABEL_CURRENCY_DETAIL_TEXT =
            "label_currency_detail_text"
        const val LAUNCHER_TITLE_NETWORK_TIP =
            "launcher_title_network_tip"
        /**
         * A two-letter lowercase value "ok"; ENSURE, COMMON_COMFIRM and COMMON_CONFIRM_SELECT are
         * different keys.
         */
        const val OK = "ok"
        /**
         * PC_SELF_UPDATE_FAILED_ has BUTTON, CONTENT and TITLE; PC_SELF_UPDATE_PROGRESS is a
         * fourth PC_SELF_UPDATE_ key.
         */
        const val PC_SELF_UPDATE_FAILED_BUTTON =
            "pc_self_update_failed_button"
        const val RESOLUTION_SETTINGS_REMARKS_TIPS =
            "resolution_settings_remarks_tips"
        const val STAR_CARD_TITLE_M = "star_card_title_m"
        /**
         * TITLE_UNINSTALLER_PROGRAM is the counterpart; INSTALL_PROGRAM_APP_NAME and
         * UNINSTALL_PROGRAM_APP_NAME form a similar pair.
         */
        const val TITLE_INSTALLER_PROGRAM = "title_installer_program"
        const val UNINSTALL_PROGRAM_SHORTCUT_NAME =
            "uninstall_program_shortcut_name"
        const val WEB_COLLECT_ADD_TO_FAVORITES_TITLE_M =
            "web_collect_add_to_favorites_title_m"
        const val WEB_LOW_TIME_DOWNLOAD = "web_low_time_download"

        /**
         * Node selection keys include this one, SELECT_NODE_RECOMMEND, SELECT_NODE_LAST_TIME,
         * SELECT_HIGH_DELAY_NODE and TITLE_SELECT_NODE; the word order varies, so no single prefix
         * finds them.
         */
        const val AUTO_SELECT_RECOMMEND_NODE =
            "auto_select_recommend_node"
        const val CHECKBOX_FPS = "checkbox_fps"
        const val ZENNORIO_QUEUE_MAINTENANCE =
            "zennorio_queue_maintenance"
        const val CONTENT_DEFAULT_MAINTENANCE =
            "content_default_maintenance"
        const val CREDIT_SPEEDUP_ALERT_BUTTON_CONFIRM =
            "credit_speedup_alert_button_confirm"
        const val DISPATCH_NODENAME_4 = "dispatch_nodeName_4"
        const val FORBIDDEN_DIALOG_REASON_3 =
            "forbidden_dialog_reason_3"
        /**
         * MYB stays lowercase in each value that has it, e.g. "get_myb_notice",
         * "consume_list_button_myb_cost" and "pay_myb_to_minutes".
         */
        const val GET_MYB_NOTICE = "get_myb_notice"
        /**
         * DEFAULT_FIRST_DAY_FREE and the GOODS_PAGE_ first-day tooltip are separate keys.
         */
        const val LABEL_FIRST_DAY_FREE = "label_first_day_free"
        const val LAUNCHER_TITLE_WALLET_INSUFFICIENT =
            "launcher_title_wallet_insufficient"
        const val ONLINE_GAME_TIME_TIP = "online_game_time_tip"
        const val PC_SELF_UPDATE_FAILED_CONTENT =
            "pc_self_update_failed_content"
        const val RESOLUTION_WINDOW_TEXT = "resolution_window_text"
        /**
         * STAR_GUIDE_IMG_M_ keys end in a lowercase tail; the ADD_TO_HOME_GUIDE_IMG_M_ keys use
         * four of the same five tails, each with its own full value.
         */
        const val STAR_GUIDE_IMG_M_BAIDU = "star_guide_img_m_baidu"
        const val TITLE_LOGIN_STATE_FAILED = "title_login_state_failed"
        const val UNINSTALL_RUNNING_DIALOG_CONTENT =
            "uninstall_running_dialog_content"
        /**
         * WEB_COLLECT_ keys split by suffix into plain, _M, _MAC and _WIN forms, plus _TITLE_M;
         * WEB_COLLECT_ADD_TO_HOME, WEB_COLLECT_ADD_TO_HOME_M and WEB_COLLECT_ADD_TO_HOME_TITLE_M
         * are three distinct keys.
         */
        const val WEB_COLLECT_ADD_TO_HOME = "web_collect_add_to_home"
        /**
         * Here M sits right after WEB_ rather than at the end, giving "web_m_download_client".
         */
        const val WEB_M_DOWNLOAD_CLIENT = "web_m_download_client"

        const val BACK_FIRST_PAGE = "back_first_page"
        const val CHECKBOX_LATENCY = "checkbox_latency"
        /**
         * Stands with ZENNORIO_QUEUE_EXIT_TIP, _MAINTENANCE, _TIP and _TITLE_TIP.
         * "zennorio_queue_tip" is not a prefix of "zennorio_queue_title_tip" because "title_"
         * comes before "tip" there.
         */
        const val ZENNORIO_QUEUE_QUIT = "zennorio_queue_quit"
        const val CONTENT_ENABLE_VIDEO_ENHANCE_FAILURE =
            "content_enable_video_enhance_failure"
        /**
         * CUSTOMER_SERVICE_EMAIL_OVERSEA follows in the next block; ABOUT_EMAIL_ADDRESS and
         * ZENNORIO_ABOUT_MAIL are unrelated keys. The constant holds only key text, not an
         * address.
         */
        const val CUSTOMER_SERVICE_EMAIL =
            "customer_service_email"
        const val DISPATCH_NODENAME_5 = "dispatch_nodeName_5"
        const val FORBIDDEN_DIALOG_REASON_4 =
            "forbidden_dialog_reason_4"
        const val GET_PRODUCT_FAILED = "get_product_failed"
        /**
         * LABEL_QUALITY_PRIORITY is its counterpart.
         */
        const val LABEL_FLUENCY_PRIORITY =
            "label_fluency_priority"
        /**
         * "loading" is also the tail of STATUS_LOADING, MAIN_PAGE_LOADING and
         * WEB_START_GAME_LOADING, so only exact equality picks this key.
         */
        const val LOADING = "loading"
        const val OPEN_NOTIFICATION_SWITCH =
            "open_notification_switch"
        const val PC_SELF_UPDATE_FAILED_TITLE =
            "pc_self_update_failed_title"
        const val RESTART = "restart"
        const val STAR_GUIDE_IMG_M_CHROME = "star_guide_img_m_chrome"
        const val TITLE_LOGIN_TO_BAN = "title_login_to_ban"
        const val UNISTALL_DOUBLE_CHECK_DIALOG_CONTENT =
            "unistall_double_check_dialog_content"
        const val WEB_COLLECT_ADD_TO_HOME_M =
            "web_collect_add_to_home_m"
        /**
         * Differs from WEB_PC_SAVE_IMAGE_TIPS only in the MOB or PC segment;
         * WEB_SAVE_IMAGE_ERROR_TOAST is a third save-image key.
         */
        const val WEB_MOB_SAVE_IMAGE_TIPS =
            "web_mob_save_image_tips"

        const val BD = "bd"
        const val CHECKBOX_LOSS = "checkbox_loss"
        const val ZENNORIO_QUEUE_TIP =
            "zennorio_queue_tip"
        /**
         * Each CONTENT_ENQUEUE_ key (DEVICE_CONFLICT, FAILED, OP_KICK_OFF) has a DEFAULT_ENQUEUE_
         * counterpart with the same tail, and the paired values differ only in their first word.
         */
        const val CONTENT_ENQUEUE_DEVICE_CONFLICT =
            "content_enqueue_device_conflict"
        const val CUSTOMER_SERVICE_EMAIL_OVERSEA =
            "customer_service_email_oversea"
        const val DISPATCH_NODENAME_6 = "dispatch_nodeName_6"
        const val FORBIDDEN_DIALOG_SUBTITLE =
            "forbidden_dialog_subtitle"
        /**
         * USE_COIN_QUEUE_PRIVILEGE is the opposite action; both values end in
         * "coin_queue_privilege".
         */
        const val GIVE_UP_COIN_QUEUE_PRIVILEGE =
            "give_up_coin_queue_privilege"
        /**
         * LABEL_NEED_SPACE is the paired label; TXT_LACKSPACETIP is related by topic but not by
         * form.
         */
        const val LABEL_FREE_SPACE = "label_free_space"
        const val LOGOUT_CONFIRM = "logout_confirm"
        /**
         * OVER_MSG_ keys join a balance (CLOUD_COIN, CLOUD_COIN_DURATION, FREE_TIME, PLAY_CARD)
         * with ALL_OVER or PARTIAL_OVER, e.g. "over_msg_free_time_partial_over".
         */
        const val OVER_MSG_CLOUD_COIN_ALL_OVER =
            "over_msg_cloud_coin_all_over"
        const val PC_SELF_UPDATE_PROGRESS =
            "pc_self_update_progress"
        /**
         * RETRY_CONNECT extends "retry" with "_connect"; BUTTON_RECONNECT and STATUS_RETRY_LOAD
         * are separate keys.
         */
        const val RETRY = "retry"
        const val STAR_GUIDE_IMG_M_HUAWEI = "star_guide_img_m_huawei"
        /**
         * Lowercasing this name gives "title_app_custom_dialog_business_type1", which does not
         * equal the value, so code that derives a key from the constant's name misses it. The
         * business series runs type1 to type5 for both TITLE_ and CONTENT_.
         */
        const val TITLE_APP_CUSTOM_DIALOG_BUSINESS_TYPE1 =
            "title_mihoyo_custom_dialog_business_type1"
        const val UNKNOWN_HOST = "unknown_host"
        const val WEB_COLLECT_ADD_TO_HOME_TITLE_M =
            "web_collect_add_to_home_title_m"
        const val WEB_MOBILE_FRESHER_WIZARD = "web_mobile_fresher_wizard"

        /**
         * FUNCTION_BETA and SUPER_RESOLUTION_BETA_BADGE also contain "beta", at different
         * positions, so a prefix test does not gather them.
         */
        const val BETA_TIP = "beta_tip"
        const val CHECKBOX_NETWORK_TYPE =
            "checkbox_network_type"
        const val ZENNORIO_QUEUE_TITLE_TIP =
            "zennorio_queue_title_tip"
        const val CONTENT_ENQUEUE_FAILED =
            "content_enqueue_failed"
        /**
         * CUSTOMIZE_DIALOG_ holds AT_LEAST_ONE, CLOSE, RESET and SAVE.
         */
        const val CUSTOMIZE_DIALOG_AT_LEAST_ONE =
            "customize_dialog_at_least_one"
        const val DISPATCH_NODENAME_7 = "dispatch_nodeName_7"
        const val FORBIDDEN_DIALOG_SUBTITLE_OVERSEA =
            "forbidden_dialog_subtitle_oversea"
        const val GOODS_PAGE_MI_COIN_SPEED_UP_PRIVILEGE_TOOLTIP =
            "goods_page_mi_coin_speed_up_privilege_tooltip"
        const val LABEL_GAME_KEEP_ALIVE_DURATION =
            "label_game_keep_alive_duration"
        /**
         * NO_ACTION_EXIT and ZENNORIO_TOO_LONG_TIME are separate keys with overlapping wording.
         */
        const val LONG_TIME_NO_OPERATION =
            "long_time_no_operation"
        const val OVER_MSG_CLOUD_COIN_DURATION_PARTIAL_OVER =
            "over_msg_cloud_coin_duration_partial_over"
        const val PC_SHOW_CURSOR_GUIDE_TIPS =
            "pc_show_cursor_guide_tips"
        const val RETRY_CONNECT = "retry_connect"
        const val STAR_GUIDE_IMG_M_SAFARI = "star_guide_img_m_safari"
        const val TITLE_APP_CUSTOM_DIALOG_BUSINESS_TYPE2 =
            "title_mihoyo_custom_dialog_business_type2"
        const val UNLIMITED_PLAY_TIME_TITLE =
            "unlimited_play_time_title"
        const val WEB_COLLECT_COLLECT_PAGE_M =
            "web_collect_collect_page_m"
        const val WEB_MORE_APP_SETTING_TITLE =
            "web_more_app_setting_title"

        const val BLOCKED_WHEN_QUEUING = "blocked_when_queuing"
        /**
         * Pairs with CLOSE_APP_TIPS_TITLE; LABEL_CLOSE_APP_SETTING is a separate key.
         */
        const val CLOSE_APP_TIPS_CONTENT =
            "close_app_tips_content"
        const val ZENNORIO_RECONNECT_SUCCESS =
            "zennorio_reconnect_success"
        const val CONTENT_ENQUEUE_OP_KICK_OFF =
            "content_enqueue_op_kick_off"
        const val CUSTOMIZE_DIALOG_CLOSE = "customize_dialog_close"
        /**
         * Same mixed case as DISPATCH_NODENAME_1: the value ends "nodeName_9".
         */
        const val DISPATCH_NODENAME_9 = "dispatch_nodeName_9"
        const val FORBIDDEN_DIALOG_TITLE = "forbidden_dialog_title"
        /**
         * Three of the four GOODS_PAGE_..._PRIVILEGE_TOOLTIP keys start GOODS_PAGE_PLAYCARD_.
         * PRIVILEGE comes after FAST_CHANNEL here but before FIRST_DAY_FREE in the next one, so no
         * single pattern builds them.
         */
        const val GOODS_PAGE_PLAYCARD_FAST_CHANNEL_PRIVILEGE_TOOLTIP =
            "goods_page_playcard_fast_channel_privilege_tooltip"
        const val LABEL_GAME_SETTINGS = "label_game_settings"
        const val MAC_GAMDPAD_PAUSE_TOAST =
            "mac_gamdpad_pause_toast"
        const val OVER_MSG_CLOUD_COIN_PARTIAL_OVER =
            "over_msg_cloud_coin_partial_over"
        /**
         * PERFORMANCE_CHECK_FAILURE_ holds seven tails. "performance_check_failure_network" is a
         * prefix of "performance_check_failure_network_interface_error", so only exact equality
         * separates those two.
         */
        const val PERFORMANCE_CHECK_FAILURE_DECODER_ERROR =
            "performance_check_failure_decoder_error"
        /**
         * REWARD_TITLE_ has the tails 1, 2, 3 and 7; the digit is literal text after an
         * underscore, so "reward_title_" + n matches a key here only for those four numbers.
         */
        const val REWARD_TITLE_1 = "reward_title_1"
        const val STAR_GUIDE_IMG_M_WECHAT = "star_guide_img_m_wechat"
        const val TITLE_APP_CUSTOM_DIALOG_BUSINESS_TYPE3 =
            "title_mihoyo_custom_dialog_business_type3"
        /**
         * TITLE_UPDATE has the same two words in the other order and a different value;
         * TITLE_UPDATE_FAILED and WEB_APP_UPDATE_TITLE are further variants.
         */
        const val UPDATE_TITLE = "update_title"
        const val WEB_COLLECT_COLLECT_PAGE_MAC =
            "web_collect_collect_page_mac"
        const val WEB_NET_MODE_DETAIL_DESC =
            "web_net_mode_detail_desc"

        const val BROWSER_COMPATIBILITY_NOTE =
            "browser_compatibility_note"
        const val CLOSE_APP_TIPS_TITLE = "close_app_tips_title"
        /**
         * ZENNORIO_SETTINGS_COIN_QUEUE_DES extends this value with "_des"; the same tail appears
         * on ZENNORIO_SETTINGS_ENQUEUE_VIBRATE_TIPS_DES and HOME_WALLET_COIN_DURATION_DES.
         */
        const val ZENNORIO_SETTINGS_COIN_QUEUE =
            "zennorio_settings_coin_queue"
        const val CONTENT_GAME_KEEP_ALIVE_SETTING =
            "content_game_keep_alive_setting"
        const val CUSTOMIZE_DIALOG_RESET = "customize_dialog_reset"
        const val DOWNLOAD_CLICK_NOW = "download_click_now"
        /**
         * The value is only key text; no formatting happens in this class.
         * FORMAT_CLOUD_COIN_DURATION and FORMAT_CLOUD_COIN_FULL differ in their last segment.
         */
        const val FORMAT_CLOUD_COIN_DURATION =
            "format_cloud_coin_duration"
        const val GOODS_PAGE_PLAYCARD_PRIVILEGE_FIRST_DAY_FREE_TOOLTIP =
            "goods_page_playcard_privilege_first_day_free_tooltip"
        /**
         * LABEL_INSTALLING, LABEL_INSTALL_FINISHED, LABEL_UNINSTALLING, LABEL_UPDATING and
         * LABEL_UPDATE_FAILED are plain keys; no order between these states is encoded here.
         */
        const val LABEL_INSTALL_FINISHED =
            "label_install_finished"
        const val MAC_SHOW_CURSOR_GUIDE_TIPS =
            "mac_show_cursor_guide_tips"
        const val OVER_MSG_FREE_TIME_ALL_OVER =
            "over_msg_free_time_all_over"
        const val PERFORMANCE_CHECK_FAILURE_GRAPHIC_CARD_DISABLE =
            "performance_check_failure_graphic_card_disable"
        const val REWARD_TITLE_2 = "reward_title_2"
        const val START_FAILED = "start_failed"
        const val TITLE_APP_CUSTOM_DIALOG_BUSINESS_TYPE4 =
            "title_mihoyo_custom_dialog_business_type4"
        /**
         * UPGRADE_DIALOG_ holds ISNEW, MAYBE_NEXT_TIME, TIPS1, TIPS3 and UPDATE_IMMEDIATELY;
         * UPGRADE_DOWNLOAD_ is a separate set of five.
         */
        const val UPGRADE_DIALOG_ISNEW =
            "upgrade_dialog_isnew"
        const val WEB_COLLECT_COLLECT_PAGE_WIN =
            "web_collect_collect_page_win"
        const val WEB_NO_TIME_DOWNLOAD = "web_no_time_download"

        /**
         * The double underscore is in both name and value, "btn__enable_video_enhance_failure";
         * "btn_" + "enable_video_enhance_failure" would be one character short.
         * CONTENT_ENABLE_VIDEO_ENHANCE_FAILURE and TIP_ENABLE_VIDEO_ENHANCE_FAILURE are related
         * keys.
         */
        const val BTN__ENABLE_VIDEO_ENHANCE_FAILURE =
            "btn__enable_video_enhance_failure"
        /**
         * "close_game" is a prefix of the three CLOSE_GAME_WINDOW_ values.
         */
        const val CLOSE_GAME = "close_game"
        const val ZENNORIO_SETTINGS_COIN_QUEUE_DES =
            "zennorio_settings_coin_queue_des"
        const val CONTENT_GAME_SMOOTH_PRIOR_TIPS =
            "content_game_smooth_prior_tips"
        const val CUSTOMIZE_DIALOG_SAVE = "customize_dialog_save"
        const val DRAG_TO_MOVE_STATUS_BAR =
            "drag_to_move_status_bar"
        const val FORMAT_CLOUD_COIN_FULL = "format_cloud_coin_full"
        const val GOODS_PAGE_PLAYCARD_UNLIMITED_PLAY_TIME_PRIVILEGE_TOOLTIP =
            "goods_page_playcard_unlimited_play_time_privilege_tooltip"
        const val LABEL_INSTALLING = "label_installing"
        const val MAIN_PAGE_LOADING = "main_page_loading"
        const val OVER_MSG_FREE_TIME_PARTIAL_OVER =
            "over_msg_free_time_partial_over"
        const val PERFORMANCE_CHECK_FAILURE_HARDWARE_ERROR =
            "performance_check_failure_hardware_error"
        const val REWARD_TITLE_3 = "reward_title_3"
        /**
         * Carries the same code digits as CG_ERROR_CODE_1025_MSG under a longer prefix; only 1025
         * has a START_GAME_ form here.
         */
        const val START_GAME_CG_ERROR_CODE_1025_MSG =
            "start_game_cg_error_code_1025_msg"
        const val TITLE_APP_CUSTOM_DIALOG_BUSINESS_TYPE5 =
            "title_mihoyo_custom_dialog_business_type5"
        const val UPGRADE_DIALOG_MAYBE_NEXT_TIME =
            "upgrade_dialog_maybe_next_time"
        const val WEB_COLLECT_COPY_BTN = "web_collect_copy_btn"
        const val WEB_OPEN_ERROR_MESSAGE = "web_open_error_message"

        /**
         * Pairs with BTN_ENABLE_NOW; BTN_SPEED_UP is another BTN_ key.
         */
        const val BTN_ENABLE_LATER = "btn_enable_later"
        const val CLOSE_GAME_WINDOW_CONTENT =
            "close_game_window_content"
        const val ZENNORIO_SETTINGS_ENQUEUE_KEEP_AWAKE =
            "zennorio_settings_enqueue_keep_awake"
        const val CONTENT_APP_CUSTOM_DIALOG_BUSINESS_TYPE1 =
            "content_mihoyo_custom_dialog_business_type1"
        /**
         * The value is the key text "date_display_formatter"; no date handling happens here.
         */
        const val DATE_DISPLAY_FORMATTER =
            "date_display_formatter"
        /**
         * DEFAULT is a suffix here, not the DEFAULT_ prefix used by other keys;
         * ENQUEUE_ESTIMATED_TIME and ENQUEUE_ESTIMATED_TIME_MIN are related keys.
         */
        const val ENQUEUE_CONTENT_ESTIMATED_TIME_DEFAULT =
            "enqueue_content_estimated_time_default"
        const val FORMAT_COIN_AMOUNT_DURATION_DES =
            "format_coin_amount_duration_des"
        const val HD = "hd"
        const val LABEL_LAUNCH_SETTING_TEXT =
            "label_launch_setting_text"
        const val MAIN_PAGE_LOGIN_TIP =
            "main_page_login_tip"
        const val OVER_MSG_PLAY_CARD_ALL_OVER =
            "over_msg_play_card_all_over"
        const val PERFORMANCE_CHECK_FAILURE_HARDWARE_SPEEDUP_DISABLE =
            "performance_check_failure_hardware_speedup_disable"
        const val REWARD_TITLE_7 = "reward_title_7"
        /**
         * KEY1 to KEY3 put the digit right after "key" with no underscore, so the values end in
         * "key1", "key2" and "key3".
         */
        const val START_GAME_LOADING_TIPS_KEY1 =
            "start_game_loading_tips_key1"
        /**
         * The dialog type number is part of the key text. TITLE_OBREVO_CUSTOM_DIALOG_TYPE1 is a
         * different key with the same number.
         */
        const val TITLE_APP_CUSTOM_DIALOG_TYPE1 =
            "title_mihoyo_custom_dialog_type1"
        const val UPGRADE_DIALOG_TIPS1 =
            "upgrade_dialog_tips1"
        const val WEB_COLLECT_COPY_URL = "web_collect_copy_url"
        const val WEB_PASTE_FAILED_TIPS = "web_paste_failed_tips"

        const val BTN_ENABLE_NOW = "btn_enable_now"
        const val CLOSE_GAME_WINDOW_EXIT_BUTTON =
            "close_game_window_exit_button"
        const val ZENNORIO_SETTINGS_ENQUEUE_VIBRATE_TIPS =
            "zennorio_settings_enqueue_vibrate_tips"
        const val CONTENT_APP_CUSTOM_DIALOG_BUSINESS_TYPE2 =
            "content_mihoyo_custom_dialog_business_type2"
        const val DECODE_FAILED = "decode_failed"
        const val ENQUEUE_CURRENT_POSITION =
            "enqueue_current_position"
        const val FORMAT_COIN_AMOUNT_DURATION_FULL =
            "format_coin_amount_duration_full"
        const val HIGHLIGHT_DURING_POOR_NETWORK =
            "highlight_during_poor_network"
        const val LABEL_NEED_SPACE = "label_need_space"
        /**
         * Ends in _PREFIX, yet the value is the whole key "maintain_alert_date_content_prefix";
         * nothing here joins it to other text.
         */
        const val MAINTAIN_ALERT_DATE_CONTENT_PREFIX =
            "maintain_alert_date_content_prefix"
        const val OVER_MSG_PLAY_CARD_PARTIAL_OVER =
            "over_msg_play_card_partial_over"
        const val PERFORMANCE_CHECK_FAILURE_NETWORK =
            "performance_check_failure_network"
        const val ROUTER_FUNCTION_NOT_SUPPORTED =
            "router_function_not_supported"
        const val START_GAME_LOADING_TIPS_KEY2 =
            "start_game_loading_tips_key2"
        const val TITLE_APP_CUSTOM_DIALOG_TYPE2 =
            "title_mihoyo_custom_dialog_type2"
        const val UPGRADE_DIALOG_TIPS3 =
            "upgrade_dialog_tips3"
        const val WEB_COLLECT_COPY_URL_M =
            "web_collect_copy_url_m"
        const val WEB_PC_SAVE_IMAGE_TIPS =
            "web_pc_save_image_tips"

        const val BTN_SPEED_UP = "btn_speed_up"
        const val CLOSE_GAME_WINDOW_RESUME_GAME_BUTTON =
            "close_game_window_resume_game_button"
        const val ZENNORIO_SETTINGS_ENQUEUE_VIBRATE_TIPS_DES =
            "zennorio_settings_enqueue_vibrate_tips_des"
        const val CONTENT_APP_CUSTOM_DIALOG_BUSINESS_TYPE3 =
            "content_mihoyo_custom_dialog_business_type3"
        const val DEFAULT_BAD_NETWORK_ALERT =
            "default_bad_network_alert"
        const val ENQUEUE_DONOT_WANT_QUEUE =
            "enqueue_donot_want_queue"
        const val FORMAT_FLOAT_VIEW_TIME =
            "format_float_view_time"
        /**
         * HOME_BACKGROUND_TESTINFO_V2 extends this value with "_v2"; both are separate keys.
         */
        const val HOME_BACKGROUND_TESTINFO =
            "home_background_testinfo"
        const val LABEL_PRODUCT_LIMITED_TIME_DISCOUNT =
            "label_product_limited_time_discount"
        const val MAINTENANCE_DIALOG_CONFIRM_TEXT =
            "maintenance_dialog_confirm_text"
        const val PACKAGE_ACCESS_BLOCKED =
            "package_access_blocked"
        const val PERFORMANCE_CHECK_FAILURE_NETWORK_INTERFACE_ERROR =
            "performance_check_failure_network_interface_error"
        const val SD = "sd"
        const val START_GAME_LOADING_TIPS_KEY3 =
            "start_game_loading_tips_key3"
        const val TITLE_APP_CUSTOM_DIALOG_TYPE3 =
            "title_mihoyo_custom_dialog_type3"
        const val UPGRADE_DIALOG_UPDATE_IMMEDIATELY =
            "upgrade_dialog_update_immediately"
        /**
         * WEB_COLLECT_DIALOG_ holds ADD_NOW, CANCEL and DESC.
         */
        const val WEB_COLLECT_DIALOG_ADD_NOW =
            "web_collect_dialog_add_now"
        /**
         * Pairs with WEB_QUEUE_GOOD_DESC.
         */
        const val WEB_QUEUE_GOOD_BTN = "web_queue_good_btn"

        /**
         * The value "IKnow" drops the underscore and uses capitals, unlike COMMON_I_KNOW's
         * "common_i_know"; lowercasing this name gives "i_know", which matches neither.
         */
        const val I_KNOW = "IKnow"
        const val BUTTON_AUTO_RUN = "button_auto_run"
        /**
         * "cloud_coin_duration" is also the tail of FORMAT_CLOUD_COIN_DURATION's value, so an
         * endsWith test cannot tell the two apart.
         */
        const val CLOUD_COIN_DURATION = "cloud_coin_duration"
        const val ZENNORIO_TITLE_BAD_NETWORK =
            "zennorio_title_bad_network"
        /**
         * The _OVERSEA suffix follows the number; among the business dialog keys only type3 has
         * such a variant here.
         */
        const val CONTENT_APP_CUSTOM_DIALOG_BUSINESS_TYPE3_OVERSEA =
            "content_mihoyo_custom_dialog_business_type3_oversea"
        const val DEFAULT_BAD_NETWORK_TIP =
            "default_bad_network_tip"
        const val ENQUEUE_ESTIMATED_TIME =
            "enqueue_estimated_time"
        /**
         * Base of a series: _FULL, _FULL_MIN, _MIN, _NAG and _NAG_FULL extend "format_free_time",
         * so startsWith("format_free_time") matches six keys.
         */
        const val FORMAT_FREE_TIME = "format_free_time"
        const val HOME_BACKGROUND_TESTINFO_V2 =
            "home_background_testinfo_v2"
        const val LABEL_QUALITY_PRIORITY = "label_quality_priority"
        /**
         * Its UNINSTALL twin differs only in the INSTALL or UNINSTALL word.
         */
        const val MESSAGE_CLIENT_IS_RUNNING_CONTINUE_INSTALL_WILL_CLOSE_CLIENT =
            "message_client_is_running_continue_install_will_close_client"
        /**
         * PAGE_TITLE_ABOUT and PAGE_TITLE_UNDERSTAND match SETTING_ABOUT_APP_TITLE and
         * SETTING_UNDERSTAND_APP_TITLE in wording, but the values share no prefix.
         */
        const val PAGE_TITLE_ABOUT = "page_title_about"
        const val PERFORMANCE_CHECK_FAILURE_RESOURCE_DISMISS =
            "performance_check_failure_resource_dismiss"
        const val SDK_USER_CENTER_CONTENT = "sdk_user_center_content"
        /**
         * STATUS_ also prefixes LOADING, NO_CONTENT, NO_THING_MORE, REFRESHING and RETRY_LOAD;
         * this key shares its tail with TITLE_BAD_NETWORK and NOTICE_BAD_NETWORK.
         */
        const val STATUS_BAD_NETWORK = "status_bad_network"
        const val TITLE_APP_CUSTOM_DIALOG_TYPE4 =
            "title_mihoyo_custom_dialog_type4"
        const val UPGRADE_DOWNLOAD_FINISHED =
            "upgrade_download_finished"
        const val WEB_COLLECT_DIALOG_CANCEL =
            "web_collect_dialog_cancel"
        const val WEB_QUEUE_GOOD_DESC = "web_queue_good_desc"

        /**
         * The value "IncorrectAccount" is Pascal case with no underscore, like "SystemErr" and
         * "IKnow"; the constant is the way to write it without guessing its case.
         */
        const val INCORRECT_ACCOUNT = "IncorrectAccount"
        const val BUTTON_CANCEL_CHANGED_SCREENSHOT_SAVE_DIR =
            "button_cancel_changed_screenshot_save_dir"
        const val CLOUD_GAME_RECORD_NUMBER = "cloud_game_record_number"
        const val ZENNORIO_TOO_LONG_TIME = "zennorio_too_long_time"
        const val CONTENT_APP_CUSTOM_DIALOG_BUSINESS_TYPE4 =
            "content_mihoyo_custom_dialog_business_type4"
        const val DEFAULT_CONTENT_DEFAULT_MAINTENANCE =
            "default_content_default_maintenance"
        const val ENQUEUE_ESTIMATED_TIME_MIN =
            "enqueue_estimated_time_min"
        const val FORMAT_FREE_TIME_FULL = "format_free_time_full"
        const val HOME_FREE_TIME_TITLE = "home_free_time_title"
        const val LABEL_SCREENSHOT_SAVE_DIRECTORY =
            "label_screenshot_save_directory"
        const val MESSAGE_CLIENT_IS_RUNNING_CONTINUE_UNINSTALL_WILL_CLOSE_CLIENT =
            "message_client_is_running_continue_uninstall_will_close_client"
        const val PAGE_TITLE_UNDERSTAND = "page_title_understand"
        /**
         * Not part of the _FAILURE_ series; "performance_check_pass" shares only the
         * "performance_check_" prefix with it.
         */
        const val PERFORMANCE_CHECK_PASS =
            "performance_check_pass"
        const val SELECT_HIGH_DELAY_NODE =
            "select_high_delay_node"
        const val STATUS_EMPTY_FREE_TIME_HISTORY =
            "status_empty_free_time_history"
        /**
         * With CONTENT_PLAY_CARD_DESCRIPTION_DIALOG and its _OVERSEA form it mirrors the wallet
         * coin and free-time description dialogs; PLAY_CARD has an underscore here but is one word
         * in other keys.
         */
        const val TITLE_PLAY_CARD_DESCRIPTION_DIALOG =
            "title_play_card_description_dialog"
        const val UPGRADE_DOWNLOAD_NETWORK_ERROR =
            "upgrade_download_network_error"
        const val WEB_COLLECT_DIALOG_DESC =
            "web_collect_dialog_desc"
        const val WEB_SAVE_IMAGE_ERROR_TOAST =
            "web_save_image_error_toast"

        /**
         * The value "Notice" begins with a capital; EXIT_NOTICE and NOTIFICATION_NOTICE end in
         * lowercase "notice", so a case-sensitive endsWith("notice") does not match this key.
         */
        const val NOTICE = "Notice"
        /**
         * "button_change" is a prefix of BUTTON_CHANGE_SCREENSHOT_DIRECTORY_TEXT's value.
         */
        const val BUTTON_CHANGE = "button_change"
        const val ZENNORIO_ABOUT_CHILDREN_PRIVACY_PROTOCOL =
            "zennorio_about_children_privacy_protocol"
        /**
         * ZENNORIO_WALLET_ holds CARD_OPEN, CARD_RENEW, MY_COIN, PLAY_CARD and UPGRADE_PLAYCARD;
         * both PLAY_CARD and PLAYCARD occur within this one family.
         */
        const val ZENNORIO_WALLET_CARD_OPEN =
            "zennorio_wallet_card_open"
        const val CONTENT_APP_CUSTOM_DIALOG_BUSINESS_TYPE5 =
            "content_mihoyo_custom_dialog_business_type5"
        /**
         * DEFAULT_ form of CONTENT_SPEED_UP_DIALOG_MINIMIZE_ENQUEUE; the two values differ only in
         * the "default_" prefix.
         */
        const val DEFAULT_CONTENT_SPEED_UP_DIALOG_MINIMIZE_ENQUEUE =
            "default_content_speed_up_dialog_minimize_enqueue"
        const val ENQUEUE_MAYBE_DOWNLOAD =
            "enqueue_maybe_download"
        const val FORMAT_FREE_TIME_FULL_MIN =
            "format_free_time_full_min"
        /**
         * HOME_WALLET_ holds COIN_DURATION, COIN_DURATION_DES and REMAIN_DAY, _HOUR, _MIN; the
         * REMAIN_ keys share the HOUR and MIN tails with WEB_HOME_REMAIN_.
         */
        const val HOME_WALLET_COIN_DURATION =
            "home_wallet_coin_duration"
        const val LABEL_SELECT_INSTALL_PATH =
            "label_select_install_path"
        const val MESSAGE_INSTALL_PATH_INVALID =
            "message_install_path_invalid"
        /**
         * TITLE_SDK_PATCH_UPDATE_TIPS and CONTENT_SDK_PATCH_UPDATE_TIPS are a separate pair with
         * SDK in the value.
         */
        const val PATCH_UPDATE_MSG = "patch_update_msg"
        /**
         * The value has a dot after "permission", "permission.network_usage_desc", where the name
         * has an underscore, so swapping characters in the name does not recover it. The
         * PERMISSION_SYSTEM_ keys share the dot; PERMISSION_DENIED_ keys use an underscore.
         */
        const val PERMISSION_NETWORK_USAGE_DESC =
            "permission.network_usage_desc"
        const val SELECT_NODE_LAST_TIME =
            "select_node_last_time"
        const val STATUS_HAVE_NOT_GOT_FREE_TIME =
            "status_have_not_got_free_time"
        /**
         * TITLE_SAVE_IMAGE_ has FAILED, SUCCESS, SUCCESS_MAC and SUCCESS_PC;
         * DEFAULT_TITLE_SAVE_IMAGE_FAILED and _SUCCESS are DEFAULT_ forms. The platform tails are
         * literal text.
         */
        const val TITLE_SAVE_IMAGE_FAILED =
            "title_save_image_failed"
        const val UPGRADE_DOWNLOAD_PROGRESS =
            "upgrade_download_progress"
        /**
         * WEB_COPY_CONFIRM, WEB_COPY_FAIL and WEB_COPY_SUCCESS form one set.
         */
        const val WEB_COPY_CONFIRM = "web_copy_confirm"
        const val WEB_SETTING = "web_setting"

        /**
         * Pascal case value "SystemErr"; since it has capitals it cannot equal SERVER_ERROR's
         * "server_error" or any all-lowercase value.
         */
        const val SYSTEM_ERR = "SystemErr"
        const val BUTTON_CHANGE_SCREENSHOT_DIRECTORY_TEXT =
            "button_change_screenshot_directory_text"
        const val ZENNORIO_ABOUT_COPYRIGHT =
            "zennorio_about_copyright"
        const val ZENNORIO_WALLET_CARD_RENEW =
            "zennorio_wallet_card_renew"
        const val CONTENT_APP_CUSTOM_DIALOG_TYPE1 =
            "content_mihoyo_custom_dialog_type1"
        const val DEFAULT_ENQUEUE_DEVICE_CONFLICT =
            "default_enqueue_device_conflict"
        /**
         * Pairs with ENQUEUE_NEWS_FOLD.
         */
        const val ENQUEUE_NEWS_EXPAND = "enqueue_news_expand"
        const val FORMAT_FREE_TIME_MIN = "format_free_time_min"
        const val HOME_WALLET_COIN_DURATION_DES =
            "home_wallet_coin_duration_des"
        const val LABEL_SELECT_QUALITY_MODE =
            "label_select_quality_mode"
        /**
         * MESSAGE_INSTALLED_SAME_VERSION_WHETHER_TO_INSTALL, INSTALL_HIGHER_VERSION_DIALOG_CONTENT
         * and INSTALL_SAME_VERSION_DIALOG_CONTENT cover similar cases under other prefixes.
         */
        const val MESSAGE_INSTALLED_NEW_VERSION_WHETHER_TO_INSTALL_OLD_VERSION =
            "message_installed_new_version_whether_to_install_old_version"
        const val PAY_CANCEL = "pay_cancel"
        const val PERMISSION_SYSTEM_CAMERA_DESC =
            "permission.system_camera_desc"
        const val SELECT_NODE_RECOMMEND =
            "select_node_recommend"
        const val STATUS_HAVE_NOT_USED_CLOUD_COIN =
            "status_have_not_used_cloud_coin"
        const val TITLE_SAVE_IMAGE_SUCCESS =
            "title_save_image_success"
        const val UPGRADE_DOWNLOAD_START_DOWNLOAD =
            "upgrade_download_start_download"
        const val WEB_COPY_FAIL = "web_copy_fail"
        const val WEB_SHARE = "web_share"

        const val ABOUT_APP_VERSION = "about_app_version"
        /**
         * The BUTTON_ license keys are CHILDREN_LICENSE_AGREEMENT, PRIVACY_LICENSE_AGREEMENT and
         * SOFTWARE_LICENSE_AGREEMENT; MESSAGE_READ_AND_CHECK_SOFTWARE_LICENSE_AGREEMENT and its
         * _OVERSEA form are separate.
         */
        const val BUTTON_CHILDREN_LICENSE_AGREEMENT =
            "button_children_license_agreement"
        const val ZENNORIO_ABOUT_COPYRIGHT_OVERSEA =
            "zennorio_about_copyright_oversea"
        const val ZENNORIO_WALLET_MY_COIN =
            "zennorio_wallet_my_coin"
        const val CONTENT_APP_CUSTOM_DIALOG_TYPE1_OVERSEA =
            "content_mihoyo_custom_dialog_type1_oversea"
        const val DEFAULT_ENQUEUE_FAILED =
            "default_enqueue_failed"
        const val ENQUEUE_NEWS_FOLD = "enqueue_news_fold"
        const val FORMAT_FREE_TIME_NAG =
            "format_free_time_nag"
        const val HOME_WALLET_REMAIN_DAY =
            "home_wallet_remain_day"
        const val LABEL_SETTING_RESOLUTION_MODE =
            "label_setting_resolution_mode"
        const val MESSAGE_INSTALLED_SAME_VERSION_WHETHER_TO_INSTALL =
            "message_installed_same_version_whether_to_install"
        const val PAY_CANCEL_MESSAGE = "pay_cancel_message"
        const val PERMISSION_SYSTEM_PHOTO_DESC =
            "permission.system_photo_desc"
        const val SERVER_ERROR = "server_error"
        /**
         * STATUS_HAVE_NOT_ holds GOT_FREE_TIME, USED_CLOUD_COIN and USED_FREE_TIME.
         */
        const val STATUS_HAVE_NOT_USED_FREE_TIME =
            "status_have_not_used_free_time"
        const val TITLE_SAVE_IMAGE_SUCCESS_MAC =
            "title_save_image_success_mac"
        const val UPGRADE_DOWNLOAD_START_INSTALL =
            "upgrade_download_start_install"
        const val WEB_COPY_SUCCESS = "web_copy_success"
        const val WEB_START_GAME_LOADING =
            "web_start_game_loading"

        const val ABOUT_EMAIL_ADDRESS = "about_email_address"
        const val BUTTON_CREATE_DESKTOP_LINK =
            "button_create_desktop_link"
        const val ZENNORIO_ABOUT_MAIL = "zennorio_about_mail"
        const val ZENNORIO_WALLET_PLAY_CARD =
            "zennorio_wallet_play_card"
        const val CONTENT_APP_CUSTOM_DIALOG_TYPE2 =
            "content_mihoyo_custom_dialog_type2"
        const val DEFAULT_ENQUEUE_OP_KICK_OFF =
            "default_enqueue_op_kick_off"
        const val ENQUEUE_TOTAL_SIZE = "enqueue_total_size"
        const val FORMAT_FREE_TIME_NAG_FULL =
            "format_free_time_nag_full"
        const val HOME_WALLET_REMAIN_HOUR =
            "home_wallet_remain_hour"
        /**
         * HOVER_BOARD has an underscore here and in the HOVER_BOARD_GUIDE_ keys, while
         * PC_HOVER_BALL_GUIDE_TIPS uses HOVER_BALL.
         */
        const val LABEL_SHORTCUT_OPEN_HOVER_BOARD =
            "label_shortcut_open_hover_board"
        /**
         * Mirrors MESSAGE_UNINSTALLER_IS_RUNNING.
         */
        const val MESSAGE_INSTALLER_IS_RUNNING =
            "message_installer_is_running"
        /**
         * PAY_CARD_PRICE_PER_DAY_NEW extends this value with "_new"; both remain separate keys.
         */
        const val PAY_CARD_PRICE_PER_DAY =
            "pay_card_price_per_day"
        const val PERMISSION_SYSTEM_TRACKING_DESC =
            "permission.system_tracking_desc"
        const val SETTING_ABOUT_APP_TITLE =
            "setting_about_app_title"
        const val STATUS_LOADING = "status_loading"
        const val TITLE_SAVE_IMAGE_SUCCESS_PC =
            "title_save_image_success_pc"
        const val USE_COIN_PLAY_GAME_TIP =
            "use_coin_play_game_tip"
        const val WEB_DISABLE_PAYMENT_MSG =
            "web_disable_payment_msg"
        const val WEB_TAOBAO_DISPATCH_ALERT =
            "web_taobao_dispatch_alert"

        const val ACCOUNT_LOGIN_REPEATED =
            "account_login_repeated"
        const val BUTTON_CUSTOM_INSTALL =
            "button_custom_install"
        const val ZENNORIO_ABOUT_PASSPORT_PRIVACY_PROTOCOL =
            "zennorio_about_passport_privacy_protocol"
        const val ZENNORIO_WALLET_UPGRADE_PLAYCARD =
            "zennorio_wallet_upgrade_playcard"
        const val CONTENT_APP_CUSTOM_DIALOG_TYPE3 =
            "content_mihoyo_custom_dialog_type3"
        const val DEFAULT_ERROR_COIN_OWNED =
            "default_error_coin_owned"
        const val ENSURE = "ensure"
        const val FORMAT_HOME_CLOUD_COIN_AMOUNT_DURATION =
            "format_home_cloud_coin_amount_duration"
        const val HOME_WALLET_REMAIN_MIN =
            "home_wallet_remain_min"
        const val LABEL_START_AUTO_LAUNCH =
            "label_start_auto_launch"
        const val MESSAGE_READ_AND_CHECK_SOFTWARE_LICENSE_AGREEMENT =
            "message_read_and_check_software_license_agreement"
        const val PAY_CARD_PRICE_PER_DAY_NEW =
            "pay_card_price_per_day_new"
        const val PERMISSION_DENIED_CAMERA =
            "permission_denied_camera"
        const val SETTING_APP_NAME = "setting_app_name"
        const val STATUS_NO_CONTENT = "status_no_content"
        const val TITLE_SDK_PATCH_UPDATE_TIPS =
            "title_sdk_patch_update_tips"
        const val USE_COIN_QUEUE_PRIVILEGE =
            "use_coin_queue_privilege"
        const val WEB_DISABLE_PAYMENT_TITLE =
            "web_disable_payment_title"
        const val WEB_USER_MORE = "web_user_more"

        /**
         * Exit keys include ACTION_CONFIRM_EXIT, BUTTON_EXIT_APP, EXIT, the EXIT_ keys,
         * SETTING_EXIT_APP and COMMON_EXIT_GAME; "exit" is a prefix of every EXIT_ value, so only
         * exact equality picks EXIT.
         */
        const val ACTION_CONFIRM_EXIT = "action_confirm_exit"
        const val BUTTON_EXIT_APP = "button_exit_app"
        const val ZENNORIO_ABOUT_PRIVACY_PROTOCOL =
            "zennorio_about_privacy_protocol"
        const val COIN_NUM_UNIT = "coin_num_unit"
        const val CONTENT_APP_CUSTOM_DIALOG_TYPE4 =
            "content_mihoyo_custom_dialog_type4"
        /**
         * FAST_CHANNEL_TITLE is the plain key on this topic; the two values share no prefix.
         */
        const val DEFAULT_FAST_CHANNEL = "default_fast_channel"
        /**
         * Pairs with EXIT_FULLSCREEN.
         */
        const val ENTER_FULLSCREEN = "enter_fullscreen"
        const val FORMAT_PLAY_CARD_IS_ACTIVE =
            "format_play_card_is_active"
        const val HOVER_BOARD_GUIDE_EXIT_GAME_TIPS =
            "hover_board_guide_exit_game_tips"
        const val LABEL_UNINSTALLING = "label_uninstalling"
        const val MESSAGE_READ_AND_CHECK_SOFTWARE_LICENSE_AGREEMENT_OVERSEA =
            "message_read_and_check_software_license_agreement_oversea"
        /**
         * PAY_CARD_TIME_OVER_LIMIT_TOAST extends this value with "_toast".
         */
        const val PAY_CARD_TIME_OVER_LIMIT =
            "pay_card_time_over_limit"
        const val PERMISSION_DENIED_READ_STORAGE =
            "permission_denied_read_storage"
        const val SETTING_AREA_CHANGED_BUTTON =
            "setting_area_changed_button"
        const val STATUS_NO_THING_MORE = "status_no_thing_more"
        const val TITLE_SELECT_DISPLAY_CONTENT =
            "title_select_display_content"
        const val USER_ACCOUNT_CENTER = "user_account_center"
        /**
         * "web_download" is a prefix of many WEB_DOWNLOAD_ values (ANDROID, CLIENT_TITLE, DESC,
         * DEVELOPER, IOS, PC, WIN and more), so a startsWith test returns far more than this key.
         */
        const val WEB_DOWNLOAD = "web_download"
        const val WEB_WALLET_STATUS_LOW_COIN =
            "web_wallet_status_low_coin"

        /**
         * Pairs with ACTION_SPEED_UP_CONFIRM; DEFAULT_SPEED_UP_CANCEL_ACTION reverses the word
         * order.
         */
        const val ACTION_SPEED_UP_CANCEL = "action_speed_up_cancel"
        const val BUTTON_FREE_TIME_DETAIL_TEXT =
            "button_free_time_detail_text"
        const val ZENNORIO_ABOUT_USER_PROTOCOL =
            "zennorio_about_user_protocol"
        /**
         * Base of CONTENT_BACK and CONTENT_FRONT; with COINS_QUEUE_CHOOSE_DIALOG_TITLE this set
         * has four keys. COINS is plural in all four values.
         */
        const val COINS_QUEUE_CHOOSE_DIALOG_CONTENT =
            "coins_queue_choose_dialog_content"
        const val CONTENT_PLAY_CARD_DESCRIPTION_DIALOG =
            "content_play_card_description_dialog"
        const val DEFAULT_FIRST_DAY_FREE =
            "default_first_day_free"
        const val ERROR_COIN_OWED = "error_coin_owed"
        /**
         * Pairs with FORMAT_REWARD_DIALOG_PLAY_CARD_FULL.
         */
        const val FORMAT_REWARD_DIALOG_FREE_TIME_FULL =
            "format_reward_dialog_free_time_full"
        const val HOVER_BOARD_GUIDE_VIDEO_SETTING_TIPS =
            "hover_board_guide_video_setting_tips"
        const val LABEL_UPDATE_FAILED =
            "label_update_failed"
        const val MESSAGE_UNINSTALLER_IS_RUNNING =
            "message_uninstaller_is_running"
        const val PAY_CARD_TIME_OVER_LIMIT_TOAST =
            "pay_card_time_over_limit_toast"
        /**
         * THIRD_PRIVACY_SHARED_LIST is the related list key.
         */
        const val PERSONAL_INFORMATION_COLLECTION_LIST =
            "personal_information_collection_list"
        /**
         * COSTRECORD is one word here and in SETTING_COSTRECORD_TAB_NAME.
         */
        const val SETTING_COSTRECORD_LIST_COIN_AMOUNT =
            "setting_costrecord_list_coin_amount"
        const val STATUS_REFRESHING = "status_refreshing"
        const val TITLE_SELECT_NODE = "title_select_node"
        const val USER_AID = "user_aid"
        const val WEB_DOWNLOAD_ANDROID = "web_download_android"
        const val WEB_WALLET_STATUS_LOW_FREE_TIME =
            "web_wallet_status_low_free_time"

        const val ACTION_SPEED_UP_CONFIRM = "action_speed_up_confirm"
        const val BUTTON_INSTALL_PROGRAM_NOW =
            "button_install_program_now"
        const val ZENNORIO_APP_MAINTENANCE =
            "zennorio_app_maintenance"
        const val COINS_QUEUE_CHOOSE_DIALOG_CONTENT_BACK =
            "coins_queue_choose_dialog_content_back"
        const val CONTENT_PLAY_CARD_DESCRIPTION_DIALOG_OVERSEA =
            "content_play_card_description_dialog_oversea"
        /**
         * DEFAULT_PRIVILEGE_GOT, PRIVILEGE_HAS_GOT and PRIVILEGE_WILL_GET are related keys; the
         * word order varies among them.
         */
        const val DEFAULT_GET_PRIVILEGE =
            "default_get_privilege"
        /**
         * NET_ERROR_MESSAGE_TOAST's value ends with this one, so endsWith("error_message_toast")
         * matches both.
         */
        const val ERROR_MESSAGE_TOAST =
            "error_message_toast"
        const val FORMAT_REWARD_DIALOG_PLAY_CARD_FULL =
            "format_reward_dialog_play_card_full"
        const val HTTP_TIME_OUT = "http_time_out"
        const val LABEL_UPDATING = "label_updating"
        const val MESSAGE_UNISTALL_CONFIRM =
            "message_unistall_confirm"
        const val PAY_CHANNEL_RECOMMEND =
            "pay_channel_recommend"
        /**
         * PLAY_CENTER_ keys include AUTO_RECONNECT, GAME_LOADING_NOTICE, RECONNECT_NOTICE,
         * THINK_AGAIN and a NOTICE_ series for BAND, DECODE_TIME, DELAY, FPS, PACK_LOSS_RATE and
         * SERVER_FPS.
         */
        const val PLAY_CENTER_AUTO_RECONNECT =
            "play_center_auto_reconnect"
        const val SETTING_COSTRECORD_TAB_NAME =
            "setting_costrecord_tab_name"
        const val STATUS_RETRY_LOAD = "status_retry_load"
        /**
         * Pairs with CONTENT_SIGN_IN_DIALOG_TIP.
         */
        const val TITLE_SIGN_IN_DIALOG_TIP =
            "title_sign_in_dialog_tip"
        const val USER_CENTER_INTERCEPT_TIPS =
            "user_center_intercept_tips"
        const val WEB_DOWNLOAD_CLIENT_TITLE =
            "web_download_client_title"
        /**
         * WEBVIEW is one word, not the WEB_ prefix; startsWith("web_") is false for
         * "webview_load_error_toast".
         */
        const val WEBVIEW_LOAD_ERROR_TOAST =
            "webview_load_error_toast"

        /**
         * Desktop keys include this one, IS_ADDED_TO_DESKTOP, SHARE_CARD_ADD_TO_DESKTOP and its _M
         * form, and BUTTON_CREATE_DESKTOP_LINK.
         */
        const val ADD_TO_DESKTOP_FAILED =
            "add_to_desktop_failed"
        const val BUTTON_MI_COIN_DETAIL_TEXT =
            "button_mi_coin_detail_text"
        /**
         * ZENNORIO_BAD_NETWORK_ has nine keys, one per consecutive block from here. SWITCH_AREA is
         * a prefix of SWITCH_AREA_HINT, so only exact equality separates those two.
         */
        const val ZENNORIO_BAD_NETWORK_BANDWIDTH_RES =
            "zennorio_bad_network_bandwidth_res"
        const val COINS_QUEUE_CHOOSE_DIALOG_CONTENT_FRONT =
            "coins_queue_choose_dialog_content_front"
        const val CONTENT_SDK_PATCH_UPDATE_TIPS =
            "content_sdk_patch_update_tips"
        /**
         * ICON_VIP_OPEN_SPEED_UP and ICON_VIP_SPEED_UP each have a DEFAULT_ twin;
         * "icon_vip_speed_up" is a suffix of "default_icon_vip_speed_up".
         */
        const val DEFAULT_ICON_VIP_OPEN_SPEED_UP =
            "default_icon_vip_open_speed_up"
        const val EXIT = "exit"
        const val FUNCTION_BETA = "function_beta"
        const val HUABEI = "huabei"
        const val LABEL_VERSION_NUMBER =
            "label_version_number"
        const val MESSAGE_WHETHER_TO_EXIT_INSTALLER =
            "message_whether_to_exit_installer"
        /**
         * PAY_CONTINUE_PAY extends this value with "_pay".
         */
        const val PAY_CONTINUE = "pay_continue"
        const val PLAY_CENTER_GAME_LOADING_NOTICE =
            "play_center_game_loading_notice"
        const val SETTING_CURRENT_SELECTED_AREA =
            "setting_current_selected_area"
        const val SUPER_RESOLUTION_BETA_BADGE =
            "super_resolution_beta_badge"
        const val TITLE_SPEED_UP_DIALOG =
            "title_speed_up_dialog"
        const val USER_INFO_LOGIN = "user_info_login"
        const val WEB_DOWNLOAD_CLOUD_CLIENT_TITLE =
            "web_download_cloud_client_title"
        const val WECHAT = "wechat"

        const val ADD_TO_HOME_GUIDE_IMG_M_BAIDU =
            "add_to_home_guide_img_m_baidu"
        const val BUTTON_MINIMIZED_TO_SYSTEM_TRAY =
            "button_minimized_to_system_tray"
        const val ZENNORIO_BAD_NETWORK_MIN_REQUIREMENT =
            "zennorio_bad_network_min_requirement"
        const val COINS_QUEUE_CHOOSE_DIALOG_TITLE =
            "coins_queue_choose_dialog_title"
        const val CONTENT_SIGN_IN_DIALOG_TIP =
            "content_sign_in_dialog_tip"
        const val DEFAULT_ICON_VIP_SPEED_UP =
            "default_icon_vip_speed_up"
        const val EXIT_APP_TIP = "exit_app_tip"
        const val GAME_BIZ_HK4E_CN = "game_biz_hk4e_cn"
        const val ICON_MI_COINS_SPEED_UP =
            "icon_mi_coins_speed_up"
        const val LABEL_VIDEO_ENHANCE = "label_video_enhance"
        const val MOBILE_NET_TIP_FULL =
            "mobile_net_tip_full"
        const val PAY_CONTINUE_PAY = "pay_continue_pay"
        const val PLAY_CENTER_NOTICE_BAND =
            "play_center_notice_band"
        const val SETTING_EXIT_APP = "setting_exit_app"
        /**
         * SYSTEM_TRAY_OPEN_APP_TITLE extends it; BUTTON_MINIMIZED_TO_SYSTEM_TRAY is a separate
         * key.
         */
        const val SYSTEM_TRAY_OPEN_APP =
            "system_tray_open_app"
        /**
         * CONTENT_START_CONSUME_DIALOG and its _OVERSEA form are the content keys.
         */
        const val TITLE_START_CONSUME_DIALOG =
            "title_start_consume_dialog"
        const val USER_INFO_PAGE_PASS_ID =
            "user_info_page_pass_id"
        /**
         * WEB_DOWNLOAD_DESC2 appends "2" with no underscore.
         */
        const val WEB_DOWNLOAD_DESC = "web_download_desc"
        const val WL_RECONNECT_NOTICE = "wl_reconnect_notice"

        const val ADD_TO_HOME_GUIDE_IMG_M_CHROME =
            "add_to_home_guide_img_m_chrome"
        /**
         * A prefix of BUTTON_OPEN_SCREENSHOT_FOLDER_TEXT's value.
         */
        const val BUTTON_OPEN = "button_open"
        const val ZENNORIO_BAD_NETWORK_PING_RES =
            "zennorio_bad_network_ping_res"
        const val COMM_DIALOG_TITLE_TIP =
            "comm_dialog_title_tip"
        const val CONTENT_SPEED_UP_DIALOG =
            "content_speed_up_dialog"
        const val DEFAULT_PRIVILEGE_GOT =
            "default_privilege_got"
        const val EXIT_FLOAT = "exit_float"
        const val GAME_BIZ_HK4E_GLOBAL =
            "game_biz_hk4e_global"
        const val ICON_VIP_OPEN_SPEED_UP =
            "icon_vip_open_speed_up"
        const val LABEL_VIDEO_ENHANCE_DISABLED =
            "label_video_enhance_disabled"
        /**
         * Ten MSG_STATUS_CHANGE_ keys end in two digits joined by an underscore. Code forming
         * "msg_status_change_" + a + "_" + b lands on a key only for a pair declared here, such as
         * 0_1 or 2_6; this class has no fallback.
         */
        const val MSG_STATUS_CHANGE_0_1 = "msg_status_change_0_1"
        const val PAY_CREATE_ORDER_FAILURE =
            "pay_create_order_failure"
        const val PLAY_CENTER_NOTICE_DECODE_TIME =
            "play_center_notice_decode_time"
        /**
         * FEEDBACK_GUIDE_TEXT is the same value without "setting_".
         */
        const val SETTING_FEEDBACK_GUIDE_TEXT =
            "setting_feedback_guide_text"
        const val SYSTEM_TRAY_OPEN_APP_TITLE =
            "system_tray_open_app_title"
        const val TITLE_START_GAME_FAILED =
            "title_start_game_failed"
        const val USER_INFO_UNLOGIN_TIPS =
            "user_info_unlogin_tips"
        const val WEB_DOWNLOAD_DESC2 = "web_download_desc2"

        const val ADD_TO_HOME_GUIDE_IMG_M_HUAWEI =
            "add_to_home_guide_img_m_huawei"
        const val BUTTON_OPEN_SCREENSHOT_FOLDER_TEXT =
            "button_open_screenshot_folder_text"
        const val ZENNORIO_BAD_NETWORK_RECOMMEND_REQUIREMENT =
            "zennorio_bad_network_recommend_requirement"
        /**
         * COMMON_ prefixes BACK, CHARGE, COMFIRM, CONFIRM_SELECT, DELAY, EXIT_GAME, FREE_TIME,
         * GOTO_CHARGE, I_KNOW, NEXT_STEP and SETTINGS.
         */
        const val COMMON_BACK = "common_back"
        const val CONTENT_SPEED_UP_DIALOG_MINIMIZE_ENQUEUE =
            "content_speed_up_dialog_minimize_enqueue"
        const val DEFAULT_SPEED_UP_BTN =
            "default_speed_up_btn"
        const val EXIT_FULLSCREEN = "exit_fullscreen"
        const val GAME_CHANGE_BITRATE =
            "game_change_bitrate"
        const val ICON_VIP_SPEED_UP = "icon_vip_speed_up"
        const val LABEL_VIDEO_ENHANCE_ENABLED =
            "label_video_enhance_enabled"
        const val MSG_STATUS_CHANGE_1_2 = "msg_status_change_1_2"
        const val PAY_DO_NOT_NOTICE_TODAY =
            "pay_do_not_notice_today"
        const val PLAY_CENTER_NOTICE_DELAY =
            "play_center_notice_delay"
        const val SETTING_GAME_NAME = "setting_game_name"
        const val TAOBAO_SYSTEM_BACK_BLOCK =
            "taobao_system_back_block"
        /**
         * Pairs with CONTENT_SWITCH_AUTO_RECOMMEND.
         */
        const val TITLE_SWITCH_AUTO_RECOMMEND =
            "title_switch_auto_recommend"
        const val USER_LOGOUT = "user_logout"
        const val WEB_DOWNLOAD_DEVELOPER =
            "web_download_developer"

        const val ADD_TO_HOME_GUIDE_IMG_M_SAFARI =
            "add_to_home_guide_img_m_safari"
        const val BUTTON_PREVIEW_TEXT = "button_preview_text"
        const val ZENNORIO_BAD_NETWORK_RETEST =
            "zennorio_bad_network_retest"
        const val COMMON_CHARGE = "common_charge"
        const val CONTENT_START_CONSUME_DIALOG =
            "content_start_consume_dialog"
        const val DEFAULT_SPEED_UP_CANCEL_ACTION =
            "default_speed_up_cancel_action"
        const val EXIT_NOTICE = "exit_notice"
        const val GAME_CHECK_NETWORK =
            "game_check_network"
        const val IMAGE_RENDERING_FAILED =
            "image_rendering_failed"
        /**
         * The region part keeps its capitals, "language_name_en_US". All four LANGUAGE_NAME_
         * values end in a lowercase language code, an underscore and an uppercase region code, so
         * a key built from a tag like "en-US" needs the hyphen replaced, not the case changed.
         */
        const val LANGUAGE_NAME_EN_US =
            "language_name_en_US"
        const val MSG_STATUS_CHANGE_1_3 = "msg_status_change_1_3"
        const val PAY_ENSURE_CLOSE = "pay_ensure_close"
        const val PLAY_CENTER_NOTICE_FPS =
            "play_center_notice_fps"
        const val SETTING_LANGUAGE_DIALOG_CONTENT =
            "setting_language_dialog_content"
        const val THIRD_PAY_CANCEL_NOTICE =
            "third_pay_cancel_notice"
        /**
         * TITLE_UNDERSTAND_YYS_Q1 to Q3 pair with CONTENT_UNDERSTAND_YYS_A1 to A3, where A2 also
         * has an _OVERSEA form.
         */
        const val TITLE_UNDERSTAND_YYS_Q1 =
            "title_understand_yys_q1"
        const val USER_UNLOGIN = "user_unlogin"
        const val WEB_DOWNLOAD_IOS = "web_download_ios"

        const val ADD_TO_HOME_PROMPT_TEXT_M =
            "add_to_home_prompt_text_m"
        const val BUTTON_PRIVACY_LICENSE_AGREEMENT =
            "button_privacy_license_agreement"
        const val ZENNORIO_BAD_NETWORK_SPEED =
            "zennorio_bad_network_speed"
        const val COMMON_COMFIRM = "common_comfirm"
        const val CONTENT_START_CONSUME_DIALOG_OVERSEA =
            "content_start_consume_dialog_oversea"
        const val DEFAULT_SPEED_UP_CONFIRM_ACTION =
            "default_speed_up_confirm_action"
        const val EXIT_TITLE = "exit_title"
        const val GAME_COIN_CN = "game_coin_cn"
        /**
         * The value has a dot after "info_plist", like the PERMISSION_SYSTEM_ keys;
         * "info_plist.bundle_name" is not a prefix of this value.
         */
        const val INFO_PLIST_BUNDLE_DISPLAY_NAME =
            "info_plist.bundle_display_name"
        const val LANGUAGE_NAME_ID_ID =
            "language_name_id_ID"
        const val MSG_STATUS_CHANGE_2_3 = "msg_status_change_2_3"
        const val PAY_ENSURE_ORDER = "pay_ensure_order"
        const val PLAY_CENTER_NOTICE_PACK_LOSS_RATE =
            "play_center_notice_pack_loss_rate"
        const val SETTING_UNDERSTAND_APP_TITLE =
            "setting_understand_app_title"
        const val THIRD_PRIVACY_SHARED_LIST =
            "third_privacy_shared_list"
        const val TITLE_UNDERSTAND_YYS_Q2 =
            "title_understand_yys_q2"
        const val USER_WALLET_BALANCE = "user_wallet_balance"
        const val WEB_DOWNLOAD_NATIVE_CLIENT_TITLE =
            "web_download_native_client_title"

        const val ADULT_MSG = "adult_msg"
        const val BUTTON_READ_AND_AGREE =
            "button_read_and_agree"
        const val ZENNORIO_BAD_NETWORK_SWITCH_AREA =
            "zennorio_bad_network_switch_area"
        const val COMMON_CONFIRM_SELECT =
            "common_confirm_select"
        const val CONTENT_START_GAME_FAILED =
            "content_start_game_failed"
        const val DEFAULT_SPEED_UP_DIALOG_CONTENT =
            "default_speed_up_dialog_content"
        const val FAST_CHANNEL_TITLE = "fast_channel_title"
        const val GAME_COIN_GLOBAL = "game_coin_global"
        const val INFO_PLIST_BUNDLE_NAME =
            "info_plist.bundle_name"
        const val LANGUAGE_NAME_JA_JP =
            "language_name_ja_JP"
        const val MSG_STATUS_CHANGE_2_6 = "msg_status_change_2_6"
        /**
         * PAY_FAILED_DESC extends this value with "_desc".
         */
        const val PAY_FAILED = "pay_failed"
        const val PLAY_CENTER_NOTICE_SERVER_FPS =
            "play_center_notice_server_fps"
        /**
         * The only answer key in the SETTING_UNDERSTAND_CONTENT_ set, with an _OVERSEA twin in the
         * next block; Q1 to Q3 are the question keys.
         */
        const val SETTING_UNDERSTAND_CONTENT_A2 =
            "setting_understand_content_a2"
        const val TIP_CLOSE_REWARD_DIALOG =
            "tip_close_reward_dialog"
        const val TITLE_UNDERSTAND_YYS_Q3 =
            "title_understand_yys_q3"
        const val VIP_OPEN_PURCHASE = "vip_open_purchase"
        const val WEB_DOWNLOAD_OTHER = "web_download_other"

        /**
         * Pairs with AGE_REMINDER_TITLE.
         */
        const val AGE_REMINDER_DESC = "age_reminder_desc"
        const val BUTTON_RECONNECT = "button_reconnect"
        const val ZENNORIO_BAD_NETWORK_SWITCH_AREA_HINT =
            "zennorio_bad_network_switch_area_hint"
        const val COMMON_DELAY = "common_delay"
        const val CONTENT_SWITCH_AUTO_RECOMMEND =
            "content_switch_auto_recommend"
        const val DEFAULT_SPEED_UP_DIALOG_TITLE =
            "default_speed_up_dialog_title"
        const val FEEDBACK_GUIDE_TEXT =
            "feedback_guide_text"
        const val GAME_COIN_HK4E_CN = "game_coin_hk4e_cn"
        const val INGAME_CELLULAR_TOAST_CONTENT =
            "ingame_cellular_toast_content"
        const val LANGUAGE_NAME_ZH_CN =
            "language_name_zh_CN"
        const val MSG_STATUS_CHANGE_5_0 = "msg_status_change_5_0"
        const val PAY_FAILED_DESC = "pay_failed_desc"
        const val PLAY_CENTER_RECONNECT_NOTICE =
            "play_center_reconnect_notice"
        const val SETTING_UNDERSTAND_CONTENT_A2_OVERSEA =
            "setting_understand_content_a2_oversea"
        const val TIP_COIN_EXCHANGE_RATE =
            "tip_coin_exchange_rate"
        const val TITLE_UNINSTALLER_PROGRAM =
            "title_uninstaller_program"
        const val WALLET_COINS_TITLE = "wallet_coins_title"
        const val WEB_DOWNLOAD_PC = "web_download_pc"

        const val AGE_REMINDER_TITLE = "age_reminder_title"
        const val BUTTON_REDO = "button_redo"
        const val ZENNORIO_BAD_NETWORK_TEST_VALUE =
            "zennorio_bad_network_test_value"
        const val COMMON_EXIT_GAME = "common_exit_game"
        const val CONTENT_UNDERSTAND_YYS_A1 =
            "content_understand_yys_a1"
        const val DEFAULT_TIP_FRESHER_WIZARD =
            "default_tip_fresher_wizard"
        const val FEEDBACK_SHOW_ALBUM_PERMISSION =
            "feedback_show_album_permission"
        const val GAME_COIN_HK4E_GLOBAL =
            "game_coin_hk4e_global"
        const val INGAME_PANEL_COIN_DURATION =
            "ingame_panel_coin_duration"
        const val LAST_TIME_MIN = "last_time_min"
        const val MSG_STATUS_CHANGE_5_1 = "msg_status_change_5_1"
        /**
         * PAY_ITEM_NAME_ holds CLOUD_COIN and PLAY_CARD; PAY_ITEM_PLAYCARD_UNIT drops NAME and
         * writes PLAYCARD as one word.
         */
        const val PAY_ITEM_NAME_CLOUD_COIN =
            "pay_item_name_cloud_coin"
        const val PLAY_CENTER_THINK_AGAIN =
            "play_center_think_again"
        const val SETTING_UNDERSTAND_CONTENT_Q1 =
            "setting_understand_content_q1"
        const val TIP_DETECT_RESOLUTION_CHANGE =
            "tip_detect_resolution_change"
        const val TITLE_UPDATE = "title_update"
        /**
         * WALLET_PLAYCARD_ holds ACTIVATED_TIPS_ABOUT_EXPRIE, ACTIVATED_TIPS_NORMAL,
         * NOT_ACTIVATED_TIPS, NOT_ACTIVATED_TITLE and REMAIN.
         */
        const val WALLET_PLAYCARD_ACTIVATED_TIPS_ABOUT_EXPRIE =
            "wallet_playcard_activated_tips_about_exprie"
        const val WEB_DOWNLOAD_PERMISSION =
            "web_download_permission"

        const val ALIPAY = "alipay"
        const val BUTTON_RUN_PROGRAM_NOW =
            "button_run_program_now"
        const val ZENNORIO_CONSUME_EMPTY =
            "zennorio_consume_empty"
        const val COMMON_FREE_TIME = "common_free_time"
        const val CONTENT_UNDERSTAND_YYS_A2 =
            "content_understand_yys_a2"
        const val DEFAULT_TIP_LAUNCH_GAME_LOADING_OVER_TIME =
            "default_tip_launch_game_loading_over_time"
        /**
         * FLOAT_PANEL_FPS_30 and _60 carry their numbers as literal text, and
         * FLOAT_PANEL_FPS_FORMAT is a separate key; nothing here turns a number into one of them.
         */
        const val FLOAT_PANEL_FPS_30 = "float_panel_fps_30"
        const val GAME_COIN_HKRPG_CN = "game_coin_hkrpg_cn"
        const val INPUT_CLOSE = "input_close"
        const val LAUNCH_GAME_ERROR = "launch_game_error"
        const val MSG_STATUS_CHANGE_5_2 = "msg_status_change_5_2"
        const val PAY_ITEM_NAME_PLAY_CARD =
            "pay_item_name_play_card"
        /**
         * "playcard" is a whole key and also the tail of TOP_NOTICE_PLAYCARD and other values, so
         * only exact equality selects it.
         */
        const val PLAYCARD = "playcard"
        const val SETTING_UNDERSTAND_CONTENT_Q2 =
            "setting_understand_content_q2"
        const val TIP_ENABLE_VIDEO_ENHANCE_FAILURE =
            "tip_enable_video_enhance_failure"
        const val TITLE_UPDATE_FAILED = "title_update_failed"
        const val WALLET_PLAYCARD_ACTIVATED_TIPS_NORMAL =
            "wallet_playcard_activated_tips_normal"
        const val WEB_DOWNLOAD_PRIVACY =
            "web_download_privacy"

        const val API_LOG_UNKNOWN_ERROR =
            "api_log_unknown_error"
        const val BUTTON_SETTING_CHECK_UPDATE =
            "button_setting_check_update"
        const val ZENNORIO_CONSUME_LIST =
            "zennorio_consume_list"
        const val COMMON_GOTO_CHARGE = "common_goto_charge"
        const val CONTENT_UNDERSTAND_YYS_A2_OVERSEA =
            "content_understand_yys_a2_oversea"
        const val DEFAULT_TIP_PLAY_CARD_OFF_SHELF =
            "default_tip_play_card_off_shelf"
        const val FLOAT_PANEL_FPS_60 = "float_panel_fps_60"
        const val GAME_COMMON_ERROR_MESSAGE =
            "game_common_error_message"
        /**
         * Pairs with INPUT_CLOSE.
         */
        const val INPUT_HINT = "input_hint"
        const val LAUNCHER_CLOUD_SDK_INIT_ERROR =
            "launcher_cloud_sdk_init_error"
        const val MSG_STATUS_CHANGE_5_3 = "msg_status_change_5_3"
        const val PAY_ITEM_PLAYCARD_UNIT =
            "pay_item_playcard_unit"
        const val PRIVILEGE_HAS_GOT = "privilege_has_got"
        const val SETTING_UNDERSTAND_CONTENT_Q3 =
            "setting_understand_content_q3"
        const val TIP_FRESHER_WIZARD = "tip_fresher_wizard"
        /**
         * TITLE_USING_COIN, TITLE_USING_FREETIME and TITLE_USING_PLAYCARD form one set;
         * DEFAULT_TITLE_USING_CLOUD_COIN has CLOUD in its tail.
         */
        const val TITLE_USING_COIN = "title_using_coin"
        const val WALLET_PLAYCARD_NOT_ACTIVATED_TIPS =
            "wallet_playcard_not_activated_tips"
        const val WEB_DOWNLOAD_QR_TEXT =
            "web_download_qr_text"

        /**
         * A prefix of APP_LANGUAGE_SETTINGS_DIALOG_TITLE and APP_LANGUAGE_SETTINGS_REMARK.
         */
        const val APP_LANGUAGE_SETTINGS =
            "app_language_settings"
        const val BUTTON_SOFTWARE_LICENSE_AGREEMENT =
            "button_software_license_agreement"
        const val ZENNORIO_CONSUME_OP_TIME =
            "zennorio_consume_op_time"
        const val COMMON_I_KNOW = "common_i_know"
        const val CONTENT_UNDERSTAND_YYS_A3 =
            "content_understand_yys_a3"
        const val DEFAULT_TITLE_DEFAULT_MAINTENANCE =
            "default_title_default_maintenance"
        const val FLOAT_PANEL_FPS_FORMAT = "float_panel_fps_format"
        const val GAME_CONNECT_ERROR_RESTART =
            "game_connect_error_restart"
        /**
         * Pairs with INSTALL_DLG_BUTTON_CONFIRM; DLG stays shortened in both values.
         */
        const val INSTALL_DLG_BUTTON_CANCEL =
            "install_dlg_button_cancel"
        const val LAUNCHER_CONTENT_WALLET_INSUFFICIENT =
            "launcher_content_wallet_insufficient"
        const val MSG_STATUS_CHANGE_5_6 = "msg_status_change_5_6"
        const val PAY_MYB_TO_MINUTES = "pay_myb_to_minutes"
        const val PRIVILEGE_WILL_GET = "privilege_will_get"
        const val SHARE_CARD_ADD_TO_DESKTOP =
            "share_card_add_to_desktop"
        const val TIP_LAUNCH_GAME_LOADING_OVER_TIME =
            "tip_launch_game_loading_over_time"
        const val TITLE_USING_FREETIME = "title_using_freetime"
        const val WALLET_PLAYCARD_NOT_ACTIVATED_TITLE =
            "wallet_playcard_not_activated_title"
        const val WEB_DOWNLOAD_RECOMMEND =
            "web_download_recommend"

        const val APP_LANGUAGE_SETTINGS_DIALOG_TITLE =
            "app_language_settings_dialog_title"
        const val BUTTON_UNINSTALL_FINISHED =
            "button_uninstall_finished"
        const val ZENNORIO_CONSUME_START_TIME =
            "zennorio_consume_start_time"
        const val COMMON_NEXT_STEP = "common_next_step"
        /**
         * Has an _OBREVO twin in the next block, and TITLE_VIDEO_ENHANCE_INTRO with its _OBREVO
         * twin are the titles; OBREVO is a suffix here, not the prefix used by the custom dialog
         * keys.
         */
        const val CONTENT_VIDEO_ENHANCE_INTRO =
            "content_video_enhance_intro"
        const val DEFAULT_TITLE_ENQUEUE_DIALOG_PAY_QUEUE =
            "default_title_enqueue_dialog_pay_queue"
        const val FLOAT_PANEL_NET_STATE =
            "float_panel_net_state"
        const val GAME_ERROR_SERVER_DISCONNECT =
            "game_error_server_disconnect"
        const val INSTALL_DLG_BUTTON_CONFIRM =
            "install_dlg_button_confirm"
        const val LAUNCHER_CONTENT_WALLET_INSUFFICIENT_OVERSEA =
            "launcher_content_wallet_insufficient_oversea"
        const val NET_ERROR_MESSAGE_TOAST =
            "net_error_message_toast"
        const val PAY_NO_AVAILABLE_PAY_WAY =
            "pay_no_available_pay_way"
        const val PURCHASE_NEGATIVE_COIN_TOAST =
            "purchase_negative_coin_toast"
        const val SHARE_CARD_ADD_TO_DESKTOP_M =
            "share_card_add_to_desktop_m"
        /**
         * Both this entry and TIP_RENDER_PERFORMENCE_INSUFFICIENT_OBREVO keep this spelling in
         * their values. A search for the usual spelling of the word will not find either key.
         */
        const val TIP_RENDER_PERFORMENCE_INSUFFICIENT =
            "tip_render_performence_insufficient"
        const val TITLE_USING_PLAYCARD = "title_using_playcard"
        const val WALLET_PLAYCARD_REMAIN =
            "wallet_playcard_remain"
        const val WEB_DOWNLOAD_TO_PAY = "web_download_to_pay"

        const val APP_LANGUAGE_SETTINGS_REMARK =
            "app_language_settings_remark"
        const val BUTTON_UNINSTALL_PROGRAM_NOW =
            "button_uninstall_program_now"
        /**
         * Base of ZENNORIO_COST_NOTICE_CARD_AVAILABLE and _MYB; LAUNCHER_COST_NOTICE is a separate
         * key with the same tail.
         */
        const val ZENNORIO_COST_NOTICE =
            "zennorio_cost_notice"
        const val COMMON_SETTINGS = "common_settings"
        const val CONTENT_VIDEO_ENHANCE_INTRO_OBREVO =
            "content_video_enhance_intro_obrevo"
        const val DEFAULT_TITLE_ENQUEUE_DIALOG_QUEUE =
            "default_title_enqueue_dialog_queue"
        /**
         * Pairs with FLOAT_PANEL_SELECT_FPS; GAME_CHANGE_BITRATE is a separate key.
         */
        const val FLOAT_PANEL_SELECT_BITRATE =
            "float_panel_select_bitrate"
        const val GAME_FREETIME_LOW_COIN =
            "game_freetime_low_coin"
        const val INSTALL_HIGHER_VERSION_DIALOG_CONTENT =
            "install_higher_version_dialog_content"
        const val LAUNCHER_COST_NOTICE =
            "launcher_cost_notice"
        const val NET_MODE_DETAIL_DESC =
            "net_mode_detail_desc"
        const val PAY_NOW = "pay_now"
        /**
         * Pairs with QR_CODE_HOVER_DOWNLOAD.
         */
        const val QR_CODE_HOVER_COPY = "qr_code_hover_copy"
        const val SHARE_CARD_CLIPBOARD_TEXT_TO_COPY =
            "share_card_clipboard_text_to_copy"
        const val TIP_RENDER_PERFORMENCE_INSUFFICIENT_OBREVO =
            "tip_render_performence_insufficient_obrevo"
        const val TITLE_VIDEO_ENHANCE_INTRO =
            "title_video_enhance_intro"
        const val WALLET_STATUS_TOAST_TIP_COINS_PRIVILEGE =
            "wallet_status_toast_tip_coins_privilege"
        const val WEB_DOWNLOAD_USER_AGREEMENT =
            "web_download_user_agreement"

        const val APP_NOTICE_ORIENT_TIP_IGNORE_BTN = "app_notice_orient_tip_ignore_btn"
        const val BUTTON_UPDATE_CANCEL = "button_update_cancel"
        const val ZENNORIO_COST_NOTICE_CARD_AVAILABLE =
            "zennorio_cost_notice_card_available"
        const val COMP_CHECK_FAIL_MSG = "comp_check_fail_msg"
        /**
         * TITLE_VIDEO_QUALITY_MODE_TIPS is the title key and LABEL_SELECT_QUALITY_MODE a related
         * label.
         */
        const val CONTENT_VIDEO_QUALITY_MODE_TIPS =
            "content_video_quality_mode_tips"
        const val DEFAULT_TITLE_SAVE_IMAGE_FAILED =
            "default_title_save_image_failed"
        const val FLOAT_PANEL_SELECT_FPS =
            "float_panel_select_fps"
        const val GAME_INIT_FAILED = "game_init_failed"
        const val INSTALL_PROGRAM_APP_NAME =
            "install_program_app_name"
        /**
         * PAY_DO_NOT_NOTICE_TODAY is similar in wording but a separate key.
         */
        const val LAUNCHER_DO_NOT_NOTICE_AGAIN =
            "launcher_do_not_notice_again"
        const val NET_MODE_DETAIL_TITLE =
            "net_mode_detail_title"
        const val PAY_OVER_NOTICE_AMOUNT = "pay_over_notice_amount"
        const val QR_CODE_HOVER_DOWNLOAD =
            "qr_code_hover_download"
        const val SHARE_CARD_COPY_LINK =
            "share_card_copy_link"
        const val TIP_VIDEO_ENHANCE_ENABLE =
            "tip_video_enhance_enable"
        const val TITLE_VIDEO_ENHANCE_INTRO_OBREVO =
            "title_video_enhance_intro_obrevo"
        const val WEB_ANN = "web_ann"
        const val WEB_DOWNLOAD_WIN = "web_download_win"

        const val APP_NOTICE_ORIENT_TIP_MAIN_TITLE =
            "app_notice_orient_tip_main_title"
        /**
         * The bare "cancel" value; only exact equality separates it from values that begin with
         * "cancel_".
         */
        const val CANCEL = "cancel"
        const val ZENNORIO_COST_NOTICE_MYB =
            "zennorio_cost_notice_myb"
        const val COMPATIBLE_MODE_DESCRIPTION_DIALOG_BUTTON_OFF =
            "compatible_mode_description_dialog_button_off"
        const val CONTENT_WALLET_COIN_DESCRIPTION_DIALOG =
            "content_wallet_coin_description_dialog"
        const val DEFAULT_TITLE_SAVE_IMAGE_SUCCESS =
            "default_title_save_image_success"
        const val FLOAT_PANEL_VOLUME = "float_panel_volume"
        const val GAME_LOADING_TIP = "game_loading_tip"
        const val INSTALL_SAME_VERSION_DIALOG_CONTENT =
            "install_same_version_dialog_content"
        const val LAUNCHER_ENQUEUE_LESS_THAN_MIN =
            "launcher_enqueue_less_than_min"
        const val NET_MODE_SIMPLE_DESC =
            "net_mode_simple_desc"
        const val PAY_PURCHASE_LIMIT = "pay_purchase_limit"
        const val QUEUE_MINIMIZE = "queue_minimize"
        const val SHARE_CARD_COPY_LINK_SUCCESS =
            "share_card_copy_link_success"
        const val TIPS_UNINSTALL_BG_TIPS1 =
            "tips_uninstall_bg_tips1"
        const val TITLE_VIDEO_QUALITY_MODE_TIPS =
            "title_video_quality_mode_tips"
        const val WEB_APP_UPDATE_BTN = "web_app_update_btn"
        /**
         * Last constant in the companion. New keys can go in any block, since nothing here depends
         * on position.
         */
        const val WEB_FAB_GUIDE_EXIT = "web_fab_guide_exit"
    }

}
