/*
 * Holds the string keys used for configuration lookups as compile-time String constants; one of
 * them, use_lottie_platforms, is the same text LottieSupport reads through Box.getString. Every
 * constant of the ConfigKeys interface is repeated with the same name and value inside the nested
 * SuperResolutionKeys class. That class also adds the two super-resolution area keys and
 * getSuperResolutionAreaKey, which picks between them from CloudConfig.isObrevo() on each call.
 * The interface's holder field reaches that class's singleton. Before running its own body, the
 * getter checks the static RuntimeDirector field m__m, and when it is set and reports a redirect,
 * returns what invocationDispatch gives instead.
 */
package app.config;

import com.landaren.zennorio.commonlib.config.CloudConfig;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;
import org.jetbrains.annotations.NotNull;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written on each constant change nothing. Because each is initialised with a literal, the Java
 * compiler copies its value into every class that reads it, and a changed value only reaches those
 * callers once they are recompiled.
 */
public interface ConfigKeys {
    @NotNull
    public static final String androidDispatchVersions = "android_dispatch_versions";

    @NotNull
    public static final String androidSensorLevels = "android_sensor_levels";

    @NotNull
    public static final String badFpsPercentage = "bad_fps_percentage";

    @NotNull
    public static final String badNetworkTipLimitPerGame = "bad_network_tip_limit_per_game";

    /**
     * The per-game and per-hour limits are separate keys, and nothing in this file relates their
     * values to each other.
     */
    @NotNull
    public static final String badNetworkTipLimitPerHour = "bad_network_tip_limit_per_hour";

    @NotNull
    public static final String cgReportCodeSet = "cg_report_code_set";

    /**
     * The constant's name does not match its string: the key text is cloud_patch_update_alert, so
     * searching the code for that text will not turn up this name. The nested class repeats the
     * same pairing.
     */
    @NotNull
    public static final String vellaBexUpdateAlert = "cloud_patch_update_alert";

    @NotNull
    public static final String cloudpassRetryToDispatchErrorCodes = "cloudpass_retry_to_dispatch_error_codes";

    @NotNull
    public static final String cloudpassRetryToDispatchValidDuration = "cloudpass_retry_to_dispatch_valid_duration";

    @NotNull
    public static final String creditAlertDisplayDuration = "credit_alert_display_duration";

    @NotNull
    public static final String creditConsumeAmountPerMinute = "credit_consume_amount_per_minute";

    @NotNull
    public static final String crashsdkPercentageRatio = "crashsdk_percentage_ratio";

    @NotNull
    public static final String downloadCgPatchOvertime = "download_cg_patch_overtime";

    @NotNull
    public static final String downloadNativeGameConfig = "download_native_game_config";

    @NotNull
    public static final String durationFresherWizard = "duration_fresher_wizard";

    @NotNull
    public static final String durationLaunchGameLoadingThreshold = "duration_launch_game_loading_threshold";

    /**
     * This string differs from the one above only by the trailing _v2, so the two are separate
     * entries, and switching a caller from one constant to the other changes which setting it
     * reads.
     */
    @NotNull
    public static final String durationLaunchGameLoadingThresholdV2 = "duration_launch_game_loading_threshold_v2";

    @NotNull
    public static final String enableBadFpsTip = "enable_bad_fps_tip";

    @NotNull
    public static final String enableBadNetworkTip = "enable_bad_network_tip";

    @NotNull
    public static final String enableFastChannelIcon = "enable_fast_channel_icon";

    @NotNull
    public static final String enableFirstDayFree = "enable_first_day_free";

    @NotNull
    public static final String enableFloatViewGamingTime = "enable_float_view_gaming_time";

    @NotNull
    public static final String enableH5logReportImmediately = "enable_h5log_report_immediately";

    @NotNull
    public static final String enableHttpRetry = "enable_http_retry";

    @NotNull
    public static final String enableLongTimeLight = "enable_long_time_light";

    @NotNull
    public static final String enableMiCoinSpeedUpPrivilege = "enable_mi_coin_speed_up_privilege";

    @NotNull
    public static final String enableQueueSuccessShockTip = "enable_queue_success_shock_tip";

    @NotNull
    public static final String enableSdkOpenNotice = "enable_sdk_open_notice";

    @NotNull
    public static final String enableUnlimitedPlayTimeIcon = "enable_unlimited_play_time_icon";

    @NotNull
    public static final String enabledUserAgreementCompliance = "enabled_user_agreement_compliance";

    @NotNull
    public static final String enqueueEstimatedPositionTipsVisible = "enqueue_estimated_position_tips_visible";

    @NotNull
    public static final String enqueueEstimatedTimeBoundBottom = "enqueue_estimated_time_bound_bottom";

    /**
     * The bottom and top bounds are independent keys, and nothing here ties their values together,
     * so any ordering between them has to be kept by the code that reads them.
     */
    @NotNull
    public static final String enqueueEstimatedTimeBoundTop = "enqueue_estimated_time_bound_top";

    @NotNull
    public static final String enqueueEstimatedTimeFallbackDuration = "enqueue_estimated_time_fallback_duration";

    @NotNull
    public static final String enqueueEstimatedTimeMap = "enqueue_estimated_time_map";

    @NotNull
    public static final String enqueueRetestConfig = "enqueue_retest_config";

    @NotNull
    public static final String feedbackUrl = "feedback_url";

    /**
     * feedback_url_exam is its own key, not something derived from feedback_url, and each is
     * looked up by its exact text.
     */
    @NotNull
    public static final String feedbackUrlExam = "feedback_url_exam";

    @NotNull
    public static final String fpsBadPointThreshold = "fps_bad_point_threshold";

    @NotNull
    public static final String fpsLengthPointQueue = "fps_length_point_queue";

    @NotNull
    public static final String fpsList = "fps_list";

    @NotNull
    public static final String forbidEnqueueLogout = "forbid_enqueue_logout";

    @NotNull
    public static final String gameEventKeepAliveConfig = "game_event_keep_alive_config";

    @NotNull
    public static final String gameWaitingFirstFrameLoadingTimeoutInterval = "game_waiting_first_frame_loading_timeout_interval";

    @NotNull
    public static final String gamepadSupportDeviceModel = "gamepad_support_device_model";

    @NotNull
    public static final String getClipboardDataTimeout = "get_clipboard_data_timeout";

    @NotNull
    public static final String getDispatchTicketInfoRetryTimes = "get_dispatch_ticket_info_retry_times";

    @NotNull
    public static final String goodsPageCloudCoinPerHourPriceVisible = "goods_page_cloud_coin_per_hour_price_visible";

    /**
     * Gives access through ConfigKeys to the nested singleton. Only that class declares
     * superResolutionArea, obrevoSuperResolutionArea and getSuperResolutionAreaKey.
     */
    @NotNull
    public static final SuperResolutionKeys holder = SuperResolutionKeys.INSTANCE;

    @NotNull
    public static final String homeBgBlurry = "home_bg_blurry";

    @NotNull
    public static final String homeBgBlurryColor = "home_bg_blurry_color";

    @NotNull
    public static final String hotfixOpen = "hotfix_open";

    @NotNull
    public static final String keepAliveConfig = "keep_alive_config";

    @NotNull
    public static final String keepAliveDuration = "keep_alive_duration";

    @NotNull
    public static final String languageList = "language_list";

    @NotNull
    public static final String languageSystemCode = "language_system_code";

    /**
     * This is not the same key as fpsLengthPointQueue, whose string carries an fps_ prefix, so the
     * two look up different values.
     */
    @NotNull
    public static final String lengthPointQueue = "length_point_queue";

    @NotNull
    public static final String listPriceTierv2Enable = "list_price_tierv2_enable";

    @NotNull
    public static final String lowRamDeviceThreshold = "low_ram_device_threshold";

    @NotNull
    public static final String miCloudOpenSensor = "mi_cloud_open_sensor";

    /**
     * As with vellaBexUpdateAlert, the name and the key diverge: the string is
     * mi_cloud_patch_update_alert.
     */
    @NotNull
    public static final String miVellaBexUpdateAlert = "mi_cloud_patch_update_alert";

    @NotNull
    public static final String netStateConfig = "net_state_config";

    /**
     * open_sensor and mi_cloud_open_sensor are two independent keys.
     */
    @NotNull
    public static final String openSensor = "open_sensor";

    @NotNull
    public static final String pingResultValidDuration = "ping_result_valid_duration";

    @NotNull
    public static final String popupDialogAfterPayItemType = "popup_dialog_after_pay_item_type";

    @NotNull
    public static final String ratioAndroidPhoneOrPad = "ratio_android_phone_or_pad";

    @NotNull
    public static final String ratioShowBadFpsTip = "ratio_show_bad_fps_tip";

    @NotNull
    public static final String ratioShowBadNetworkTip = "ratio_show_bad_network_tip";

    @NotNull
    public static final String safeModeConfig = "safe_mode_config";

    @NotNull
    public static final String saveImageLoading = "save_image_loading";

    @NotNull
    public static final String saveImageLoadingTimeout = "save_image_loading_timeout";

    /**
     * The key text is search_cloud_game_record_number_url, not a form of the constant's name.
     */
    @NotNull
    public static final String searchZennoRioRecordNumberUrl = "search_cloud_game_record_number_url";

    @NotNull
    public static final String shareTextMaxLength = "share_text_max_length";

    @NotNull
    public static final String shareTimeOut = "share_time_out";

    @NotNull
    public static final String showBetaTip = "show_beta_tip";

    @NotNull
    public static final String startGameFailedRetryErrorCodes = "start_game_failed_retry_error_codes";

    @NotNull
    public static final String startGameLoadingTips = "start_game_loading_tips";

    @NotNull
    public static final String startGameLoadingTipsMultiLanguage = "start_game_loading_tips_multi_language";

    @NotNull
    public static final String switchFresherWizard = "switch_fresher_wizard";

    @NotNull
    public static final String switchObrevoHotfixPlatform = "switch_obrevo_hotfix_platform";

    @NotNull
    public static final String teenagerPayTip = "teenager_pay_tip";

    @NotNull
    public static final String timeOfNoOperationTip = "time_of_no_operation_tip";

    @NotNull
    public static final String unstableZipCodeAsnConfig = "unstable_zip_code_asn_config";

    /**
     * LottieSupport reads this same text as a literal rather than through this constant, so
     * changing the string here does not change what LottieSupport reads.
     */
    @NotNull
    public static final String useLottiePlatforms = "use_lottie_platforms";

    /**
     * A class nested in an interface is implicitly public and static. It redeclares every key of
     * ConfigKeys with identical values, so a key changed or added on one side must be matched on
     * the other. If it is not, callers get different strings depending on which copy they
     * reference.
     */
    final class SuperResolutionKeys {
        /**
         * This has the same value as the interface's androidDispatchVersions, and the same holds
         * for every redeclared key down to useLottiePlatforms.
         */
        @NotNull
        public static final String androidDispatchVersions = "android_dispatch_versions";
        @NotNull
        public static final String androidSensorLevels = "android_sensor_levels";
        @NotNull
        public static final String badFpsPercentage = "bad_fps_percentage";
        @NotNull
        public static final String badNetworkTipLimitPerGame = "bad_network_tip_limit_per_game";
        @NotNull
        public static final String badNetworkTipLimitPerHour = "bad_network_tip_limit_per_hour";
        @NotNull
        public static final String cgReportCodeSet = "cg_report_code_set";
        @NotNull
        public static final String vellaBexUpdateAlert = "cloud_patch_update_alert";
        @NotNull
        public static final String cloudpassRetryToDispatchErrorCodes = "cloudpass_retry_to_dispatch_error_codes";
        @NotNull
        public static final String cloudpassRetryToDispatchValidDuration = "cloudpass_retry_to_dispatch_valid_duration";
        @NotNull
        public static final String creditAlertDisplayDuration = "credit_alert_display_duration";
        @NotNull
        public static final String creditConsumeAmountPerMinute = "credit_consume_amount_per_minute";
        @NotNull
        public static final String crashsdkPercentageRatio = "crashsdk_percentage_ratio";
        @NotNull
        public static final String downloadCgPatchOvertime = "download_cg_patch_overtime";
        @NotNull
        public static final String downloadNativeGameConfig = "download_native_game_config";
        @NotNull
        public static final String durationFresherWizard = "duration_fresher_wizard";
        @NotNull
        public static final String durationLaunchGameLoadingThreshold = "duration_launch_game_loading_threshold";
        @NotNull
        public static final String durationLaunchGameLoadingThresholdV2 = "duration_launch_game_loading_threshold_v2";
        @NotNull
        public static final String enableBadFpsTip = "enable_bad_fps_tip";
        @NotNull
        public static final String enableBadNetworkTip = "enable_bad_network_tip";
        @NotNull
        public static final String enableFastChannelIcon = "enable_fast_channel_icon";
        @NotNull
        public static final String enableFirstDayFree = "enable_first_day_free";
        @NotNull
        public static final String enableFloatViewGamingTime = "enable_float_view_gaming_time";
        @NotNull
        public static final String enableH5logReportImmediately = "enable_h5log_report_immediately";
        @NotNull
        public static final String enableHttpRetry = "enable_http_retry";
        @NotNull
        public static final String enableLongTimeLight = "enable_long_time_light";
        @NotNull
        public static final String enableMiCoinSpeedUpPrivilege = "enable_mi_coin_speed_up_privilege";
        @NotNull
        public static final String enableQueueSuccessShockTip = "enable_queue_success_shock_tip";
        @NotNull
        public static final String enableSdkOpenNotice = "enable_sdk_open_notice";
        @NotNull
        public static final String enableUnlimitedPlayTimeIcon = "enable_unlimited_play_time_icon";
        @NotNull
        public static final String enabledUserAgreementCompliance = "enabled_user_agreement_compliance";
        @NotNull
        public static final String enqueueEstimatedPositionTipsVisible = "enqueue_estimated_position_tips_visible";
        @NotNull
        public static final String enqueueEstimatedTimeBoundBottom = "enqueue_estimated_time_bound_bottom";
        @NotNull
        public static final String enqueueEstimatedTimeBoundTop = "enqueue_estimated_time_bound_top";
        @NotNull
        public static final String enqueueEstimatedTimeFallbackDuration = "enqueue_estimated_time_fallback_duration";
        @NotNull
        public static final String enqueueEstimatedTimeMap = "enqueue_estimated_time_map";
        @NotNull
        public static final String enqueueRetestConfig = "enqueue_retest_config";
        @NotNull
        public static final String feedbackUrl = "feedback_url";
        @NotNull
        public static final String feedbackUrlExam = "feedback_url_exam";
        @NotNull
        public static final String fpsBadPointThreshold = "fps_bad_point_threshold";
        @NotNull
        public static final String fpsLengthPointQueue = "fps_length_point_queue";
        @NotNull
        public static final String fpsList = "fps_list";
        @NotNull
        public static final String forbidEnqueueLogout = "forbid_enqueue_logout";
        @NotNull
        public static final String gameEventKeepAliveConfig = "game_event_keep_alive_config";
        @NotNull
        public static final String gameWaitingFirstFrameLoadingTimeoutInterval = "game_waiting_first_frame_loading_timeout_interval";
        @NotNull
        public static final String gamepadSupportDeviceModel = "gamepad_support_device_model";
        @NotNull
        public static final String getClipboardDataTimeout = "get_clipboard_data_timeout";
        @NotNull
        public static final String getDispatchTicketInfoRetryTimes = "get_dispatch_ticket_info_retry_times";
        @NotNull
        public static final String goodsPageCloudCoinPerHourPriceVisible = "goods_page_cloud_coin_per_hour_price_visible";
        @NotNull
        public static final String homeBgBlurry = "home_bg_blurry";
        @NotNull
        public static final String homeBgBlurryColor = "home_bg_blurry_color";
        @NotNull
        public static final String hotfixOpen = "hotfix_open";
        @NotNull
        public static final String keepAliveConfig = "keep_alive_config";
        @NotNull
        public static final String keepAliveDuration = "keep_alive_duration";
        @NotNull
        public static final String languageList = "language_list";
        @NotNull
        public static final String languageSystemCode = "language_system_code";
        @NotNull
        public static final String lengthPointQueue = "length_point_queue";
        @NotNull
        public static final String listPriceTierv2Enable = "list_price_tierv2_enable";
        @NotNull
        public static final String lowRamDeviceThreshold = "low_ram_device_threshold";
        /**
         * The field is static, non-final and not assigned here, so it starts as null, and while it
         * stays null getSuperResolutionAreaKey runs its own body. Being static, one director
         * governs the method for every instance.
         */
        public static RuntimeDirector m__m;
        @NotNull
        public static final String miCloudOpenSensor = "mi_cloud_open_sensor";
        @NotNull
        public static final String miVellaBexUpdateAlert = "mi_cloud_patch_update_alert";
        @NotNull
        public static final String netStateConfig = "net_state_config";
        @NotNull
        public static final String openSensor = "open_sensor";
        @NotNull
        public static final String pingResultValidDuration = "ping_result_valid_duration";
        @NotNull
        public static final String popupDialogAfterPayItemType = "popup_dialog_after_pay_item_type";
        @NotNull
        public static final String ratioAndroidPhoneOrPad = "ratio_android_phone_or_pad";
        @NotNull
        public static final String ratioShowBadFpsTip = "ratio_show_bad_fps_tip";
        @NotNull
        public static final String ratioShowBadNetworkTip = "ratio_show_bad_network_tip";
        @NotNull
        public static final String safeModeConfig = "safe_mode_config";
        @NotNull
        public static final String saveImageLoading = "save_image_loading";
        @NotNull
        public static final String saveImageLoadingTimeout = "save_image_loading_timeout";
        @NotNull
        public static final String searchZennoRioRecordNumberUrl = "search_cloud_game_record_number_url";
        @NotNull
        public static final String shareTextMaxLength = "share_text_max_length";
        @NotNull
        public static final String shareTimeOut = "share_time_out";
        @NotNull
        public static final String showBetaTip = "show_beta_tip";
        @NotNull
        public static final String startGameFailedRetryErrorCodes = "start_game_failed_retry_error_codes";
        @NotNull
        public static final String startGameLoadingTips = "start_game_loading_tips";
        @NotNull
        public static final String startGameLoadingTipsMultiLanguage = "start_game_loading_tips_multi_language";
        /**
         * Returned by getSuperResolutionAreaKey when CloudConfig.isObrevo() is false.
         */
        @NotNull
        public static final String superResolutionArea = "super_resolution_area";
        @NotNull
        public static final String switchFresherWizard = "switch_fresher_wizard";
        @NotNull
        public static final String switchObrevoHotfixPlatform = "switch_obrevo_hotfix_platform";
        @NotNull
        public static final String teenagerPayTip = "teenager_pay_tip";
        @NotNull
        public static final String timeOfNoOperationTip = "time_of_no_operation_tip";
        @NotNull
        public static final String unstableZipCodeAsnConfig = "unstable_zip_code_asn_config";
        @NotNull
        public static final String useLottiePlatforms = "use_lottie_platforms";
        /**
         * Returned by getSuperResolutionAreaKey when CloudConfig.isObrevo() is true.
         */
        @NotNull
        public static final String obrevoSuperResolutionArea = "obrevo_super_resolution_area";
        /**
         * The instance is created during class initialisation, after the constants above. Those
         * are compile-time constants whose values are fixed beforehand, so declaration order does
         * not matter for them. The constructor is public, so further instances can exist, but the
         * getter reads no instance state and each instance returns the same key.
         */
        public static final SuperResolutionKeys INSTANCE = new SuperResolutionKeys();

        public SuperResolutionKeys() {
        }


        /**
         * The key is chosen on every call from CloudConfig.isObrevo() and is never cached, so it
         * follows that flag if it changes at run time. Read the key through this method rather
         * than picking one of the two constants directly, or the isObrevo() choice is bypassed.
         */
        @NotNull
        public final String getSuperResolutionAreaKey() {
            // The static field is read once into a local, so the null check and both calls below
            // use the same director even if the field is reassigned in the meantime.
            RuntimeDirector m__m = SuperResolutionKeys.m__m;
            // The id string and index 0 are passed unchanged to the director. In FunctionKeys one
            // id serves two methods told apart by indexes 0 and 1, so the id and the index
            // together identify which method is being asked about.
            if (m__m != null && m__m.isRedirect("71cceb5e", 0)) {
                // The method takes no arguments, hence EmptyArgs.EMPTY. The director's result is
                // cast to String, so any other type coming back throws ClassCastException.
                return (String) m__m.invocationDispatch("71cceb5e", 0, this, EmptyArgs.EMPTY);
            }
            // For example, isObrevo() returning true gives obrevo_super_resolution_area, and false
            // gives super_resolution_area.
            return CloudConfig.INSTANCE.isObrevo() ? obrevoSuperResolutionArea : superResolutionArea;
        }
    }
}
