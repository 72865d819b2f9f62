/*
 * Holds shared integer codes, version tags and preference key strings, plus process-wide settings
 * kept in the companion CloudSettings. The flags and keys live only in fields here, starting false
 * or null; the environment code starts from the runtime config. Most getters and setters first ask
 * the m__m director: when it is non-null and redirects that method's index, the dispatched result
 * replaces the method, otherwise the field is read or written. The game-running pair, the
 * play-screen vars and the two small key and animation helpers use no redirect check.
 */
package app.config

import app.text.RuntimeConfigLoader
import app.util4.AppUtils
import channel.ChannelUtils
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector

interface CloudConstants {

    companion object CloudSettings {
        /**
         * Plain integer codes with gaps: there is no OPTION five, and STATE skips twelve through
         * eighteen, so these names do not cover a contiguous range.
         */
        const val OPTION_ZERO: Int = 0
        const val OPTION_ONE: Int = 1
        const val OPTION_TWO: Int = 2
        const val OPTION_THREE: Int = 3
        const val OPTION_FOUR: Int = 4
        const val OPTION_SIX: Int = 6

        const val STATE_ZERO: Int = 0
        const val STATE_ONE: Int = 1
        const val STATE_TWO: Int = 2
        const val STATE_THREE: Int = 3
        const val STATE_FOUR: Int = 4
        const val STATE_FIVE: Int = 5
        const val STATE_SIX: Int = 6
        const val STATE_SEVEN: Int = 7
        const val STATE_EIGHT: Int = 8
        const val STATE_NINE: Int = 9
        const val STATE_TEN: Int = 10
        const val STATE_ELEVEN: Int = 11
        const val STATE_NINETEEN: Int = 19
        const val STATE_TWENTY: Int = 20

        const val LEVEL_ZERO: Int = 0
        const val LEVEL_ONE: Int = 1
        const val LEVEL_TWO: Int = 2
        const val LEVEL_THREE: Int = 3
        const val LEVEL_FOUR: Int = 4
        const val LEVEL_FIVE: Int = 5
        const val LEVEL_SIX: Int = 6
        const val LEVEL_SEVEN: Int = 7

        const val SPECIAL_VERSION_CODE: Int = -104999

        const val V1_TAG: String = "v1"
        const val V2_TAG: String = "v2"
        const val V3_TAG: String = "v3"

        /**
         * Changing any of these strings makes every lookup that uses the constant address a
         * different entry.
         */
        const val APP_MAINTENANCE_KEY: String = "app_maintenance"
        const val BLACK_LIST_KEY: String = "black_list"
        const val API_ENV_KEY: String = "api_env_key"
        const val OBREVO_ENV_KEY: String = "obrevo_env_key"
        const val SDK_ENV_KEY: String = "sdk_env_key"

        const val VALS_KEY: String = "vals"
        const val SWITCH_PREVIEW_KEY: String = "key_switch_preview"
        /**
         * Nothing in this object reads the debug keys; the direct-link fields below start from
         * their defaults, not from these entries.
         */
        const val DIRECT_LINK_IP_KEY: String = "debug_directly_link_ip"
        const val DIRECT_LINK_USER_IP_KEY: String = "debug_directly_link_user_ip"
        const val DIRECT_LINK_ENABLED_KEY: String = "debug_enable_directly_link"
        const val DISPATCH_DIRECT_LINK_IP_KEY: String = "debug_dispatch_directly_link_ip"
        const val DISPATCH_DIRECT_REGION_ID_KEY: String = "debug_dispatch_directly_region_id"
        const val DISPATCH_DIRECT_LINK_ENABLED_KEY: String = "debug_enable_dispatch_directly_link"
        /**
         * Same string as SWITCH_PREVIEW_KEY, so both constants name one entry.
         */
        const val SWITCH_PREVIEW_ALT_KEY: String = "key_switch_preview"
        const val LAST_ENTER_NODE_KEY: String = "key_node_of_last_time_enter"
        const val START_GAME_RESOLUTION_KEY: String = "key_start_game_resolution"
        const val OLD_RESOLUTION_KEY: String = "key_old_resolution"
        const val LAUNCH_TIP_VERSION_KEY: String = "key_version_of_launch_game_tip"
        const val LAUNCH_TIP_INDEX_KEY: String = "key_index_of_launch_game_tip"
        const val BAD_NETWORK_TIP_QUEUE_KEY: String = "key_bad_network_tip_queue_data"
        const val GUIDE_KNOWN_CG_CLICKED_KEY: String = "key_guide_to_known_cg_clicked"
        const val GUIDE_KNOWN_CG_TIMESTAMP_KEY: String = "key_guide_to_known_cg_timestamp"
        const val APP_LOCAL_LANGUAGE_KEY: String = "key_app_local_language_code"
        const val GAME_LANGUAGE_KEY: String = "key_game_language_code"
        /**
         * Private: callers reach this and SUPER_RESOLUTION_ALT_KEY only through
         * getSuperResolutionKey, which picks one by channel.
         */
        private const val SUPER_RESOLUTION_KEY: String = "key_super_resolution"
        const val SUPER_RESOLUTION_FIRST_TIP_KEY: String = "key_super_resolution_first_tip"
        private const val SUPER_RESOLUTION_ALT_KEY: String = "key_super_resolution_mihoyo"
        const val SUPER_RESOLUTION_COMPATIBLE_KEY: String = "key_super_resolution_compatible"
        const val GAMEPAD_BLUETOOTH_SHOW_KEY: String = "key_gamepad_by_bluetooth_show"
        const val VIBRATION_GUIDE_SHOW_KEY: String = "key_vibration_guide_show"
        const val QUALITY_COMPATIBLE_KEY: String = "key_quality_compatible"
        const val QUALITY_MODE_KEY: String = "key_quality_mode"
        const val REWARD_ZERO_NOTICE_KEY: String = "key_reward_zero_notice"
        const val BAD_PERFORMANCE_TIP_KEY: String = "key_bad_performance_tip"

        var m__m: RuntimeDirector? = null

        /**
         * Backing fields for the pairs below; being private, each changes only through its own
         * setter.
         */
        private var directLinkEnabled: Boolean = false

        private var directLinkIp: String? = null

        private var dispatchDirectLinkEnabled: Boolean = false

        private var previewEnabled: Boolean = false

        private var traceEnabled: Boolean = false

        private var mockEnabled: Boolean = false

        private var verboseEnabled: Boolean = false

        private var overlayEnabled: Boolean = false

        /** Set while the play screen holds a running game (the play screen sets it in onCreate). */
        private var gameRunning: Boolean = false

        /** The play screen's state, set in its onResume: in the game, and which overlays show. */
        var isInGamePlay: Boolean = false

        /**
         * These public vars, like isInGamePlay, are assigned directly and never pass through the
         * director.
         */
        var isGameFloatMenuShowing: Boolean = false

        var isIptToolsShowing: Boolean = false

        var isIptPowerBtnShowing: Boolean = false

        /** Set while the combo account is logged in for the running game; the holder clears it on exit. */
        var isComboLoggedIn: Boolean = false

        /** Preference key of the "bad performance tip" switch (a Boolean, off by default). */
        fun getBadPerformanceTipKey(): String = BAD_PERFORMANCE_TIP_KEY

        /** The game's web views animate in the channel whose holder turns the animation off again on exit. */
        fun isWebViewAnimationEnabled(): Boolean = isHkCnChannel()

        /**
         * This pair has no redirect check, unlike the getters and setters below.
         */
        fun isGameRunning(): Boolean = gameRunning

        fun setGameRunning(running: Boolean) {
            gameRunning = running
        }

        /**
         * appEnv reads the runtime config once, when the companion is first initialized, so the
         * config must be available by then. Later changes to the config do not reach it. appKey and
         * payAppKey hold only a key that was set; until then the getters read the config in force.
         */
        private var appEnv: Int = RuntimeConfigLoader.getRuntimeConfig().appEnv.env

        /**
         * Null means not set; the setters take non-null keys, so once set a key cannot return to
         * the config fallback.
         */
        private var appKey: String? = null

        private var payAppKey: String? = null

        /**
         * Reads directLinkEnabled, and setDebugEnabled writes it, so the debug and direct-link
         * names share one flag.
         */
        fun isDebugEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 0)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    0,
                    this
                ) as Boolean
            }

            return directLinkEnabled
        }

        fun setDebugEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 1)) {
                runtimeDirector.invocationDispatch("-762d619e", 1, this, z)
                return
            }

            directLinkEnabled = z
        }

        /**
         * Null until setDirectLinkIp is called; passing null clears it again.
         */
        fun getDirectLinkIp(): String? {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 2)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    2,
                    this
                ) as String?
            }

            return directLinkIp
        }

        fun setDirectLinkIp(ip: String?) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 3)) {
                runtimeDirector.invocationDispatch("-762d619e", 3, this, ip)
                return
            }

            directLinkIp = ip
        }

        /**
         * Separate from directLinkEnabled; turning one on leaves the other as it was.
         */
        fun isDispatchDirectLinkEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 4)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    4,
                    this
                ) as Boolean
            }

            return dispatchDirectLinkEnabled
        }

        fun setDispatchDirectLinkEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 5)) {
                runtimeDirector.invocationDispatch("-762d619e", 5, this, z)
                return
            }

            dispatchDirectLinkEnabled = z
        }

        /**
         * Preview, trace, mock, verbose and overlay share one shape: a redirect check on their own
         * index, then a plain read or write of one private field.
         */
        fun isPreviewEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 6)) {
                return runtimeDirector.invocationDispatch("-762d619e", 6, this) as Boolean
            }

            return previewEnabled
        }

        fun setPreviewEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 7)) {
                runtimeDirector.invocationDispatch("-762d619e", 7, this, z)
                return
            }

            previewEnabled = z
        }

        fun isTraceEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 8)) {
                return runtimeDirector.invocationDispatch("-762d619e", 8, this) as Boolean
            }

            return traceEnabled
        }

        fun setTraceEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 9)) {
                runtimeDirector.invocationDispatch("-762d619e", 9, this, z)
                return
            }

            traceEnabled = z
        }

        fun isMockEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 10)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    10,
                    this
                ) as Boolean
            }

            return mockEnabled
        }

        fun setMockEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 11)) {
                runtimeDirector.invocationDispatch("-762d619e", 11, this, z)
                return
            }

            mockEnabled = z
        }

        fun isVerboseEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 12)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    12,
                    this
                ) as Boolean
            }

            return verboseEnabled
        }

        fun setVerboseEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 13)) {
                runtimeDirector.invocationDispatch("-762d619e", 13, this, z)
                return
            }

            verboseEnabled = z
        }

        fun isOverlayEnabled(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 14)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    14,
                    this
                ) as Boolean
            }

            return overlayEnabled
        }

        fun setOverlayEnabled(z: Boolean) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 15)) {
                runtimeDirector.invocationDispatch("-762d619e", 15, this, z)
                return
            }

            overlayEnabled = z
        }

        /**
         * Starts from the config value read at initialization; setAppEnv replaces it with any Int,
         * unchecked, for the rest of the process.
         */
        fun getAppEnv(): Int {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 16)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    16,
                    this
                ) as Int
            }

            return appEnv
        }

        fun setAppEnv(env: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 17)) {
                runtimeDirector.invocationDispatch("-762d619e", 17, this, env)
                return
            }

            appEnv = env
        }

        // 返回已设置的值，未设置时从当前配置中读取
        fun getAppKey(): String {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 18)) {
                return runtimeDirector.invocationDispatch("-762d619e", 18, this) as String
            }

            // An empty key set earlier still wins over the config, since only null falls through.
            return appKey ?: RuntimeConfigLoader.getRuntimeConfig().appEnv.appKey
        }

        fun setAppKey(key: String) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 19)) {
                runtimeDirector.invocationDispatch("-762d619e", 19, this, key)
                return
            }

            appKey = key
        }

        /**
         * Redirect indices name methods, not file order: this is 22 while getPayAppKey below uses
         * 20 and 21, so keep each index with its method when moving code.
         */
        fun getSuperResolutionKey(): String {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 22)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    22,
                    this
                ) as String
            }

            // isNullOrEmpty covers both missing channel info and an empty channel: no channel info
            // gives SUPER_RESOLUTION_KEY, while a channel of "abc" gives SUPER_RESOLUTION_ALT_KEY.
            return if (ChannelUtils.getChannelInfo(AppUtils.getApplication())?.getChannel().isNullOrEmpty()) SUPER_RESOLUTION_KEY else SUPER_RESOLUTION_ALT_KEY
        }

        /**
         * A redirect of index 23 also changes isWebViewAnimationEnabled, which returns this
         * result.
         */
        fun isHkCnChannel(): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 23)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    23,
                    this
                ) as Boolean
            }

            return "hk4e_cn".contains("nap")
        }

        // 返回已设置的值，未设置时从当前配置中读取
        fun getPayAppKey(): String {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 20)) {
                return runtimeDirector.invocationDispatch(
                    "-762d619e",
                    20,
                    this
                ) as String
            }

            return payAppKey ?: RuntimeConfigLoader.getRuntimeConfig().appEnv.payAppKey
        }

        /**
         * A set key holds for every later unredirected getPayAppKey call, whatever the config
         * says.
         */
        fun setPayAppKey(key: String) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-762d619e", 21)) {
                runtimeDirector.invocationDispatch("-762d619e", 21, this, key)
                return
            }

            payAppKey = key
        }
    }
}
