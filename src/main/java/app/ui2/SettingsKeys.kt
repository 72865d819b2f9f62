/*
 * Holds process-wide app settings and the string keys for stored preferences and texts, all inside
 * the ENV companion of an otherwise empty interface. The mutable settings get their initial values
 * from AppConfig, the runtime config loader and the common shared preferences; these are computed
 * once, in declaration order, when the companion is first touched, so the loader must be ready by
 * then. Every accessor except splashShown first asks runtimeDirector to redirect it by a
 * per-member index and otherwise uses the plain field. The const keys are inlined into callers at
 * compile time.
 */
package app.ui2

import app.config3.AppConfig
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

interface SettingsKeys {
    // 环境配置 key
    companion object ENV {
        //////////////////////////////////////////////////Runtime Director//////////////////////////start
        var runtimeDirector: RuntimeDirector? = null
        //////////////////////////////////////////////////Runtime Director//////////////////////////end

        private var pEnvironment = if (app.config3.AppConfig.default_pts) {
            5
        } else {
            // Any exception thrown here propagates out of companion initialisation, on the first
            // access to any non-const ENV member.
            app.text.RuntimeConfigLoader.instance.get().appEnv.env
        }
        /**
         * Redirect indices across the companion run from 0 to 17, one per accessor: 0 to 7 for the
         * four properties below in getter/setter pairs, 8 and 9 for this pair, and 10 to 17 for
         * the remaining four properties.
         */
        fun getEnv(): Int {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-762d619e", 8)) {
                // A redirected result is cast to Int, so a null or non-Int return throws instead
                // of falling back to pEnvironment.
                return director.invocationDispatch(
                    "-762d619e", 8,
                    this, *EmptyArgs.EMPTY
                ) as Int
            }


            return pEnvironment
        }

        /**
         * Redirected setters return early, so the backing value stays unchanged when the director
         * handles the call.
         */
        fun setEnv(value: Int) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("-762d619e", 9)) {
                director.invocationDispatch(
                    "-762d619e", 9,
                    this, value
                )
                return
            }


            pEnvironment = value
        }

        /**
         * Nothing in this companion persists this flag, so a new process starts with false.
         */
        var debugEnabled: Boolean = false
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 0)) {
                    return director.invocationDispatch(
                        "-762d619e", 0,
                        this, *EmptyArgs.EMPTY
                    ) as Boolean
                }


                return field
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 1)) {
                    director.invocationDispatch(
                        "-762d619e", 1,
                        this, value
                    )
                    return
                }


                field = value
            }

        const val NO_ENV_CODE = -104999
        /**
         * Null until assigned; a redirected getter may also return null because the cast is to
         * String?.
         */
        var customUrl: String? = null
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 2)) {
                    return director.invocationDispatch(
                        "-762d619e", 2,
                        this, *EmptyArgs.EMPTY
                    ) as String?
                }


                return field
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 3)) {
                    director.invocationDispatch(
                        "-762d619e", 3,
                        this, value
                    )
                    return
                }


                field = value
            }

        var netstatEnabled: Boolean = false
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 4)) {
                    return director.invocationDispatch(
                        "-762d619e", 4,
                        this, *EmptyArgs.EMPTY
                    ) as Boolean
                }


                return field
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 5)) {
                    director.invocationDispatch(
                        "-762d619e", 5,
                        this, value
                    )
                    return
                }


                field = value
            }

        var testMode: Boolean = false
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 6)) {
                    return director.invocationDispatch(
                        "-762d619e", 6,
                        this, *EmptyArgs.EMPTY
                    ) as Boolean
                }


                return field
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 7)) {
                    director.invocationDispatch(
                        "-762d619e", 7,
                        this, value
                    )
                    return
                }


                field = value
            }

        /**
         * Set once the splash screen has been shown in this process.
         */
        var splashShown: Boolean = false
            private set

        /**
         * Public way to set the private-setter property; unlike the other accessors, neither this
         * nor the getter is routed through runtimeDirector.
         */
        fun setSplashShown(shown: Boolean) {
            splashShown = shown
        }

        /**
         * The stored value under OBREVO_ENV_KEY is read only while the debug panel is enabled. Its
         * fallback is 4 under default_pts, else 2. With the panel off, the value is fixed at 4 or
         * 0. OBREVO_ENV_KEY is a const declared further down, so it is inlined and usable here.
         */
        var obrevoEnv =  if (app.util4.AppUtils.isDebugPanelEnabled())
            /**
             * The stored Int is read from the common preference table once, at companion
             * initialisation; a value written there later is not picked up unless obrevoEnv is
             * assigned.
             */
            SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
                .getInt(OBREVO_ENV_KEY, if (AppConfig.default_pts) 4 else 2)
        else {
            if (AppConfig.default_pts)
                4
            else
                0
        }
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 10)) {
                    return director.invocationDispatch(
                        "-762d619e", 10,
                        this, *EmptyArgs.EMPTY
                    ) as Int
                }


                // Returns the value fixed at initialisation or the last one set, never a fresh
                // preference read.
                return field
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 11)) {
                    director.invocationDispatch(
                        "-762d619e", 11,
                        this, value
                    )
                    return
                }


                field = value
            }

        /**
         * Seeded once from the runtime config loader; unlike the two key properties below, its
         * getter returns the stored field, so later loader changes are not seen.
         */
        var miHoYoSdkEnv = app.text.RuntimeConfigLoader.instance.get().miHoYoSdkEnv
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 12)) {
                    return director.invocationDispatch(
                        "-762d619e", 12,
                        this, *EmptyArgs.EMPTY
                    ) as Int
                }


                return field
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 13)) {
                    director.invocationDispatch(
                        "-762d619e", 13,
                        this, value
                    )
                    return
                }


                field = value
            }

        // 读取时总是取当前配置的值
        var appKey = app.text.RuntimeConfigLoader.instance.get().appEnv.appKey
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 14)) {
                    return director.invocationDispatch(
                        "-762d619e", 14,
                        this, *EmptyArgs.EMPTY
                    ) as String
                }


                return app.text.RuntimeConfigLoader.instance.get().appEnv.appKey
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 15)) {
                    director.invocationDispatch(
                        "-762d619e", 15,
                        this, value
                    )
                    return
                }


                field = value
            }


        // 读取时总是取当前配置的值
        var payAppKey = app.text.RuntimeConfigLoader.instance.get().appEnv.payAppKey
            get() {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 16)) {
                    return director.invocationDispatch(
                        "-762d619e", 16,
                        this, *EmptyArgs.EMPTY
                    ) as String
                }


                return app.text.RuntimeConfigLoader.instance.get().appEnv.payAppKey
            }
            set(value) {
                val director = runtimeDirector
                if (director != null && director.isRedirect("-762d619e", 17)) {
                    director.invocationDispatch(
                        "-762d619e", 17,
                        this, value
                    )
                    return
                }


                field = value
            }

        // 设置 key
        const val LAST_ENTER_NODE_KEY = "key_node_of_last_time_enter"                // 上次进入节点
        const val START_GAME_RESOLUTION_KEY = "key_start_game_resolution"             // 开始游戏分辨率
        const val OLD_RESOLUTION_KEY = "key_old_resolution"                           // 旧分辨率
        const val LAUNCH_TIP_VERSION_KEY = "key_version_of_launch_game_tip"           // 启动游戏提示版本
        const val LAUNCH_TIP_INDEX_KEY = "key_index_of_launch_game_tip"               // 启动游戏提示索引
        const val BAD_NETWORK_TIP_QUEUE_KEY = "key_bad_network_tip_queue_data"        // 网络差提示
        const val GUIDE_KNOWN_CG_CLICKED_KEY = "key_guide_to_known_cg_clicked"        // 引导发现 CG 点击
        const val GUIDE_KNOWN_CG_TIMESTAMP_KEY = "key_guide_to_known_cg_timestamp"    // 引导发现 CG 时间戳
        const val APP_LANGUAGE_CODE_KEY = "key_app_local_language_code"               // 应用语言地区码
        const val GAME_LANGUAGE_CODE_KEY = "key_game_language_code"                   // 游戏语言代码
        const val SUPER_RESOLUTION_KEY = "key_super_resolution"                       // 超级分辨率
        const val SUPER_RESOLUTION_FIRST_TIP_KEY = "key_super_resolution_first_tip"   // 超级分辨率首次提示

        // 切换为预览
        const val SWITCH_PREVIEW_KEY = "key_switch_preview"
        /**
         * Holds the same string as SWITCH_PREVIEW_KEY, so both names address one stored entry.
         */
        const val SWITCH_PREVIEW_KEY_COPY = "key_switch_preview"
        /**
         * The tip keys below come in title and content pairs, each pair sharing the same text
         * after its title_ or content_ prefix.
         */
        const val SDK_PATCH_TITLE_TIP_KEY = "title_sdk_patch_update_tips"               // SDK 补丁标题提示
        const val SDK_PATCH_CONTENT_TIP_KEY = "content_sdk_patch_update_tips"           // SDK 补丁内容提示
        const val SMOOTH_PRIOR_TITLE_TIP_KEY = "title_game_smooth_prior_tips"           // 流畅优先模式标题提示
        const val SMOOTH_PRIOR_CONTENT_TIP_KEY = "content_game_smooth_prior_tips"       // 流畅优先模式内容提示
        const val VIDEO_QUALITY_TITLE_TIP_KEY = "title_video_quality_mode_tips"         // 视频画质模式标题提示
        const val VIDEO_QUALITY_CONTENT_TIP_KEY = "content_video_quality_mode_tips"     // 视频画质模式内容提示

        /**
         * From here the values drop the key_ prefix used above; API_ENV_KEY, OBREVO_ENV_KEY and
         * SDK_ENV_KEY name environment entries, and OBREVO_ENV_KEY is the one read by the
         * obrevoEnv initialiser.
         */
        const val APP_MAINTENANCE_KEY = "app_maintenance"                   // APP 维护信息
        const val BLACK_LIST_KEY = "black_list"                             // 黑名单
        const val API_ENV_KEY = "api_env_key"                               // API 环境标识
        const val OBREVO_ENV_KEY = "obrevo_env_key"                         // ObreVo 环境标识
        const val SDK_ENV_KEY = "sdk_env_key"                               // SDK 环境标识
        const val NETSTAT_MIN_SELECTION_TITLE_KEY = "netstat_config_minselection_title"  // 最小网速选择（标题）
        const val NETSTAT_DRAG_GUIDE_TITLE_KEY = "netstat_drag_guide_title"              // 网速拖拽引导（标题）
        const val ABOUT_COPYRIGHT_CONTENT_KEY = "about_copyright_content"                // 关于版权（内容）
        const val RESOLUTION_CHANGE_TOAST_KEY = "resolution_change_toast"                // 分辨率切换提示
        const val COINS_QUEUE_DIALOG_TITLE_KEY = "coins_queue_choose_dialog_title"       // 金币排队选择对话框（标题）
        const val COINS_QUEUE_DIALOG_FRONT_KEY = "coins_queue_choose_dialog_content_front"  // 金币排队选择对话框（内容前段）
        const val COINS_QUEUE_DIALOG_BACK_KEY = "coins_queue_choose_dialog_content_back"    // 金币排队选择对话框（内容后段）
        const val CREDIT_SPEEDUP_CONFIRM_KEY = "credit_speedup_alert_button_confirm"         // 加速提醒确认按钮
        const val CREDIT_SPEEDUP_CANCEL_KEY = "credit_speedup_alert_button_cancel"           // 加速提醒取消按钮
        const val WALLET_COINS_PRIVILEGE_TOAST_KEY = "wallet_status_toast_tip_coins_privilege"  // 钱包状态金币特权提示
        const val RUN_OUT_COIN_PRIVILEGE_TIPS_KEY = "game_time_run_out_dialog_coin_privilege_tips" // 游戏时间耗尽对话框金币特权提示
        /**
         * The unlabelled numeric constants from here on are plain Int values equal to their
         * suffix; they are interleaved with the string keys, and their order has no effect because
         * const values are inlined.
         */
        const val LEVEL_6 = 6
        const val GOODS_UNLIMITED_TIME_TOOLTIP_KEY = "goods_page_playcard_unlimited_play_time_privilege_tooltip" // 商品页面无限时间特权提示
        const val MODE_0 = 0
        const val GOODS_FAST_CHANNEL_TOOLTIP_KEY = "goods_page_playcard_fast_channel_privilege_tooltip"          // 商品页面快速渠道特权提示
        const val MODE_1 = 1
        const val GOODS_FIRST_DAY_FREE_TOOLTIP_KEY = "goods_page_playcard_privilege_first_day_free_tooltip"        // 商品页面首天免费特权提示
        const val MODE_2 = 2
        const val GOODS_MI_COIN_SPEEDUP_TOOLTIP_KEY = "goods_page_mi_coin_speed_up_privilege_tooltip"            // 商品页面MI币加速特权提示
        const val MODE_3 = 3
        /**
         * ENV_CODE_0 to ENV_CODE_7 cover 0 through 7; nothing in this companion compares getEnv or
         * obrevoEnv against them.
         */
        const val ENV_CODE_0 = 0
        const val ENV_CODE_1 = 1
        const val ENV_CODE_2 = 2
        const val ENV_CODE_3 = 3
        const val ENV_CODE_4 = 4
        const val ENV_CODE_5 = 5
        const val ENV_CODE_6 = 6
        const val ENV_CODE_7 = 7
        const val MODE_4 = 4
        const val SLOT_0 = 0
        const val SLOT_1 = 1
        const val SLOT_2 = 2
        const val SLOT_3 = 3
        const val SLOT_4 = 4
        const val VALS_KEY = "vals"                                                                  // 值键
        /**
         * The KIND_ values jump from 11 to 19, so 12 to 18 have no named constant here.
         */
        const val KIND_5 = 5
        const val KIND_6 = 6
        const val KIND_7 = 7
        const val KIND_8 = 8
        const val KIND_9 = 9
        const val KIND_10 = 10
        const val KIND_11 = 11
        const val KIND_19 = 19
        const val KIND_20 = 20
    }
}
