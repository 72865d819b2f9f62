/*
 * Keeps key strings under a cg. prefix as constants in the FunctionKeys interface, and again with
 * the same values in the nested FunctionKeyResolver class. Only the resolver declares the
 * super-resolution keys, in two pairs. Its two getters each choose one key of a pair from
 * CloudConfig.isObrevo() on every call. The interface's holder field reaches the resolver
 * singleton. As in ConfigKeys, each getter first lets a non-null RuntimeDirector in the static
 * m__m field answer the call in its place.
 */
package app.config;

import com.landaren.zennorio.commonlib.config.CloudConfig;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;
import org.jetbrains.annotations.NotNull;

/**
 * Interface fields are implicitly public static final, and each literal-valued one is inlined into
 * the classes that read it, so a changed value needs those callers recompiled.
 */
public interface FunctionKeys {
    /**
     * Every key here starts with cg. as part of the string itself, so a lookup must use the full
     * text including that prefix.
     */
    @NotNull
    public static final String functionSettingCoinQueue = "cg.function_setting_coin_queue";

    /**
     * Points to FunctionKeyResolver.INSTANCE. The super-resolution keys and their getters can be
     * reached only through the resolver, because the interface does not declare them.
     */
    @NotNull
    public static final FunctionKeyResolver holder = FunctionKeyResolver.INSTANCE;

    @NotNull
    public static final String keyFunctionAccountSetting = "cg.key_function_account_setting";

    @NotNull
    public static final String keyFunctionAgeGateLrsag = "cg.key_function_age_gate_lrsag";

    @NotNull
    public static final String keyFunctionAllPlatformAvailableGuide = "cg.key_function_all_platform_available_guide";

    @NotNull
    public static final String keyFunctionAnnouncement = "cg.key_function_announcement";

    @NotNull
    public static final String keyFunctionCdkey = "cg.key_function_cdkey";

    @NotNull
    public static final String keyFunctionCharge = "cg.key_function_charge";

    @NotNull
    public static final String keyFunctionConsumeRecord = "cg.key_function_consume_record";

    @NotNull
    public static final String keyFunctionController = "cg.key_function_controller";

    @NotNull
    public static final String keyFunctionCreditAlert = "cg.key_function_credit_alert";

    @NotNull
    public static final String keyFunctionDividingArea = "cg.key_function_dividing_area";

    @NotNull
    public static final String keyFunctionDownloadNativeGameEntrance = "cg.key_function_download_native_game_entrance";

    @NotNull
    public static final String keyFunctionFeedback = "cg.key_function_feedback";

    @NotNull
    public static final String keyFunctionFreeTimeConsumeRecord = "cg.key_function_free_time_consume_record";

    @NotNull
    public static final String keyFunctionFreetime = "cg.key_function_freetime";

    @NotNull
    public static final String keyFunctionHomeNews = "cg.key_function_home_news";

    @NotNull
    public static final String keyFunctionLanguageSetting = "cg.key_function_language_setting";

    @NotNull
    public static final String keyFunctionMiCoinsQueueSpeedUp = "cg.key_function_mi_coins_queue_speed_up";

    @NotNull
    public static final String keyFunctionPlayCard = "cg.key_function_play_card";

    @NotNull
    public static final String keyFunctionQrcode = "cg.key_function_qrcode";

    @NotNull
    public static final String keyFunctionQueueNews = "cg.key_function_queue_news";

    @NotNull
    public static final String keyFunctionRichtap = "cg.key_function_richtap";

    @NotNull
    public static final String keyFunctionSelectNode = "cg.key_function_select_node";

    @NotNull
    public static final String keyFunctionShare = "cg.key_function_share";

    @NotNull
    public static final String keyFunctionSignIn = "cg.key_function_sign_in";

    @NotNull
    public static final String keyFunctionVideoMode = "cg.key_function_video_mode";

    @NotNull
    public static final String keyFunctionWallet = "cg.key_function_wallet";

    @NotNull
    public static final String keyIngameGetProductList = "cg.key_ingame_get_product_list";

    @NotNull
    public static final String keyIngamePayment = "cg.key_ingame_payment";

    @NotNull
    public static final String netstatDetailConfiguration = "cg.netstat_detail_configuration";

    /**
     * The class is implicitly static as a class nested in an interface. It repeats every interface
     * key with the same value, so both copies must be edited together, and it adds four
     * super-resolution keys plus the two getters that choose among them.
     */
    final class FunctionKeyResolver {
        /**
         * The field is null until something assigns it, and while it is null both getters run
         * their own bodies. Because it is static, one director governs every instance.
         */
        public static RuntimeDirector m__m;

        @NotNull
        public static final String functionSettingCoinQueue = "cg.function_setting_coin_queue";

        /**
         * INSTANCE is declared before most of the constants, which causes no harm because they are
         * compile-time constants whose values do not wait for class initialisation.
         */
        public static final FunctionKeyResolver INSTANCE = new FunctionKeyResolver();

        @NotNull
        public static final String keyFunctionAccountSetting = "cg.key_function_account_setting";

        @NotNull
        public static final String keyFunctionAgeGateLrsag = "cg.key_function_age_gate_lrsag";

        @NotNull
        public static final String keyFunctionAllPlatformAvailableGuide = "cg.key_function_all_platform_available_guide";

        @NotNull
        public static final String keyFunctionAnnouncement = "cg.key_function_announcement";

        @NotNull
        public static final String keyFunctionCdkey = "cg.key_function_cdkey";

        @NotNull
        public static final String keyFunctionCharge = "cg.key_function_charge";

        @NotNull
        public static final String keyFunctionConsumeRecord = "cg.key_function_consume_record";

        @NotNull
        public static final String keyFunctionController = "cg.key_function_controller";

        @NotNull
        public static final String keyFunctionCreditAlert = "cg.key_function_credit_alert";

        @NotNull
        public static final String keyFunctionDividingArea = "cg.key_function_dividing_area";

        @NotNull
        public static final String keyFunctionDownloadNativeGameEntrance = "cg.key_function_download_native_game_entrance";

        /**
         * Picked by getSuperResolutionEnableKey when CloudConfig.isObrevo() is true. Here "obrevo"
         * sits inside the name, while the badge pair puts "_obrevo" at the end. Each getter
         * depends on its exact pair of strings.
         */
        @NotNull
        public static final String keyFunctionEnableObrevoSuperResolution = "cg.key_function_enable_obrevo_super_resolution";

        @NotNull
        public static final String keyFunctionFeedback = "cg.key_function_feedback";

        @NotNull
        public static final String keyFunctionFreeTimeConsumeRecord = "cg.key_function_free_time_consume_record";

        @NotNull
        public static final String keyFunctionFreetime = "cg.key_function_freetime";

        @NotNull
        public static final String keyFunctionHomeNews = "cg.key_function_home_news";

        @NotNull
        public static final String keyFunctionLanguageSetting = "cg.key_function_language_setting";

        @NotNull
        public static final String keyFunctionMiCoinsQueueSpeedUp = "cg.key_function_mi_coins_queue_speed_up";

        @NotNull
        public static final String keyFunctionPlayCard = "cg.key_function_play_card";

        @NotNull
        public static final String keyFunctionQrcode = "cg.key_function_qrcode";

        @NotNull
        public static final String keyFunctionQueueNews = "cg.key_function_queue_news";

        @NotNull
        public static final String keyFunctionRichtap = "cg.key_function_richtap";

        @NotNull
        public static final String keyFunctionSelectNode = "cg.key_function_select_node";

        @NotNull
        public static final String keyFunctionShare = "cg.key_function_share";

        @NotNull
        public static final String keyFunctionSignIn = "cg.key_function_sign_in";

        /**
         * Picked by getSuperResolutionEnableKey when CloudConfig.isObrevo() is false.
         */
        @NotNull
        public static final String keyFunctionSuperResolution = "cg.key_function_super_resolution";

        /**
         * Picked by getSuperResolutionBetaBadgeKey when CloudConfig.isObrevo() is false.
         */
        @NotNull
        public static final String keyFunctionSuperResolutionBetaBadge = "cg.key_function_super_resolution_beta_badge";

        /**
         * Picked by getSuperResolutionBetaBadgeKey when CloudConfig.isObrevo() is true.
         */
        @NotNull
        public static final String keyFunctionSuperResolutionBetaBadgeObrevo = "cg.key_function_super_resolution_beta_badge_obrevo";

        @NotNull
        public static final String keyFunctionVideoMode = "cg.key_function_video_mode";

        @NotNull
        public static final String keyFunctionWallet = "cg.key_function_wallet";

        @NotNull
        public static final String keyIngameGetProductList = "cg.key_ingame_get_product_list";

        @NotNull
        public static final String keyIngamePayment = "cg.key_ingame_payment";

        @NotNull
        public static final String netstatDetailConfiguration = "cg.netstat_detail_configuration";

        /**
         * The constructor is public, so more instances can be created, but neither getter reads
         * instance state, so every instance returns the same keys.
         */
        public FunctionKeyResolver() {
        }


        /**
         * Chooses the beta badge key on every call from CloudConfig.isObrevo(); nothing is cached.
         */
        @NotNull
        public final String getSuperResolutionBetaBadgeKey() {
            // Reading the static field once into a local keeps the check and the dispatch on the
            // same director.
            RuntimeDirector m__m = FunctionKeyResolver.m__m;
            // Both getters share this id and differ only by index: 1 here and 0 for
            // getSuperResolutionEnableKey. The index is what tells the two methods apart.
            if (m__m != null && m__m.isRedirect("-366157e3", 1)) {
                // The method takes no arguments, so EmptyArgs.EMPTY is passed. A non-String result
                // from the director fails the cast with ClassCastException.
                return (String) m__m.invocationDispatch("-366157e3", 1, this, EmptyArgs.EMPTY);
            }
            // For example, isObrevo() true gives
            // cg.key_function_super_resolution_beta_badge_obrevo, and false gives
            // cg.key_function_super_resolution_beta_badge.
            return CloudConfig.INSTANCE.isObrevo() ? keyFunctionSuperResolutionBetaBadgeObrevo : keyFunctionSuperResolutionBetaBadge;
        }


        /**
         * Same pattern for the enable key: the obrevo variant when isObrevo() is true, otherwise
         * keyFunctionSuperResolution. It is re-evaluated on each call.
         */
        @NotNull
        public final String getSuperResolutionEnableKey() {
            RuntimeDirector m__m = FunctionKeyResolver.m__m;
            // This uses the same id as the badge getter, with index 0 marking this method.
            if (m__m != null && m__m.isRedirect("-366157e3", 0)) {
                return (String) m__m.invocationDispatch("-366157e3", 0, this, EmptyArgs.EMPTY);
            }
            // For example, true gives cg.key_function_enable_obrevo_super_resolution, and false
            // gives cg.key_function_super_resolution.
            return CloudConfig.INSTANCE.isObrevo() ? keyFunctionEnableObrevoSuperResolution : keyFunctionSuperResolution;
        }
    }
}
