/*
 * Runs the app's startup in two phases and holds a few small helpers. Language setup never needs
 * user consent, while A/B tests, crash reporting and tracking start only after the stored
 * agreement version matches the current one. In that case a client config pull is started, and its
 * completion callback runs the config-dependent steps in a fixed order. The initialized flag keeps
 * that second phase from running twice. Tracking then flushes itself every 10 seconds on the main
 * looper.
 */
package app.abtest

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.Observer
import app.config.Tracker
import app.build.BuildConfig
import app.constants.Constants
import app.crash.CrashConfig
import app.crash.CrashPlugin
import app.tracker.TrackLogger
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.h5log.EmptyReportHookE
import app.language.LocaleManager
import app.log.Logger
import app.page.lifecycle.disposeOnDestroyByContext
import app.sdk.AppLifecycleTracker
import channel.ChannelUtils
import app.text.RuntimeConfigLoader
import app.track2.TrackUploader
import app.util.DeviceIdUtils
import app.util4.AppChannel
import app.util4.AppUtils
import app.util2.JsonHelper
import app.util4.LanguageManager
import com.landaRen.support.utils.RSAUtils
import app.util4.RomUtils
import app.util4.EventBus
import app.util4.AppUtils.isDebugPanelEnabled
import app.util4.putInt
import app.h5log.LoginCallbackStub
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.TrackHelper
import com.landaren.sora.tracker.entities.EventType
import com.landaren.sora.tracker.entities.ReportApplication
import io.reactivex.functions.Consumer
import java.util.regex.Pattern

object AppInitializer {
    /**
     * Set only after every call in initAfterAgreement has returned, so if one of them throws, a
     * later call runs the whole phase again.
     */
    private var initialized = false

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 用户同意协议后才进行初始化用户ABTest、Astrolabe等
     */
    fun initAfterAgreement(application: Application, isFirstStart: Boolean) {
        // The app version the user last agreed to, or the given default if no agreement has been
        // stored.
        val versionOfAgreeUA = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
            .getString("comm_app_first_run_dia_agree_new", "")
        // Only a first start checks consent: stored version "1.2" against current "1.3" returns
        // here, while later starts skip the check.
        if (isFirstStart && versionOfAgreeUA != app.util.AppInitializer.getVersion()) {
            // 第一次启动，但是没有同意协议，不需要处理
            Logger.debug("initAfterUserAgreement : versionOfAgreeUA")
            return
        }
        if (initialized) {
            Logger.debug("initAfterUserAgreement : hasCallInit, return")
            return
        }
        Logger.debug("init after user-agreement")
        // Config-dependent setup waits for the pull to finish through the callback, but A/B tests
        // and languages start right away without waiting.
        Box.pullClientConfig(application, hasPullConfigCallback = InitAfterAgreement(application))
        AbTestManager.initAbTest(application)
        LanguageManager.initMultiLanguage(application)
        initialized = true
    }

    /**
     * The init steps that need no user agreement; processes other than the main one get only
     * these: the localized texts any screen shows.
     */
    fun initBeforeAgreement(application: Application) {
        Logger.debug("init before user-agreement")
        LanguageManager.initMultiLanguage(application)
    }

    fun getStrategyValue(context: Context): String {
        val strategyMap = ChannelUtils.getChannelInfo(context)?.getExtraInfo()
        // A null channel info, null map, missing key or empty value all give "0"; for example,
        // {"strategy":"2"} returns "2".
        val strategy = if (TextUtils.isEmpty(strategyMap?.get("strategy"))) {
            "0"
        } else {
            strategyMap?.get("strategy") ?: "0"
        }
        return strategy
    }

    private fun initAstrolabe(application: Application) {
        Logger.debug("init Astrolabe")
        val compileType = if (isDebugPanelEnabled()) {
            Astrolabe.CompileType.DEBUG
        } else {
            Astrolabe.CompileType.RELEASE
        }
        val area = if (BuildConfig.isOversea) {
            Astrolabe.AREA.OS
        } else {
            Astrolabe.AREA.CN
        }

        val appInfo =
            Astrolabe.d("YOUR_APP_ID", "YOUR_APP_KEY", null, compileType, area)
        val options = Astrolabe.a(appInfo)
        // Attaches the crash plugin from buildConfig, so crash reporting starts together with
        // Astrolabe.
        options.a(buildConfig())

        Astrolabe.j.g(application, options)

    }

    /**
     * Builds a crash config with the builder's default settings.
     */
    fun buildConfig(): CrashPlugin {
        val crashConfig = CrashConfig.Builder().run {
            build()
        }

        return CrashPlugin(crashConfig)
    }

    fun initAstrolabeChecked(application: Application) {



        initAstrolabe(application)

    }

    fun initTracking(context: Context, application: Application) {
        TrackHelper.run {
            registerActivityCallbacks(application)
        }

        // The tracker value comes from the runtime config, which initDispatch may have replaced
        // just before this runs.
        val tracker = RuntimeConfigLoader.runtimeConfig.appEnv.tracker
        val trackConfig = Tracker.Config(
            true,
            tracker,
            "YOUR_TRACKER_APP_KEY",
            "1.0.0",
            AppUtils.getVersionName(context),
            EventType(100004, "ClientReport"),
            ReportApplication(900005, "cloudys")
        )
        Tracker.run {
            init(context, trackConfig, TrackParamsProvider(context), TrackUploader())
            TrackLogger.enabled = isDebugPanelEnabled()
            val info = commonInfo
            // On Harmony devices with a known brand, brand and platform version are appended to
            // systemInfo: "X" with brand "B" and version "3" becomes "X,B 3". Nothing changes if
            // deviceInfo is null.
            if (RomUtils.isHarmony()) {
                val brand = RomUtils.getOsBrand()
                if (brand != null) {
                    info.deviceInfo?.run {
                        systemInfo += ",$brand"
                        val phVersion = RomUtils.getHuaweiPlatformVersion()
                        if (phVersion != null) {
                            systemInfo += " $phVersion"
                        }
                    }
                }
            }
        }

        TrackHelper.startOnlineHeartbeat(context)
        TrackHelper.registerAppLifecycleObserver()
        // Login and logout events both refresh the tracked user info, and each subscription is
        // disposed through the application's destroy hook.
        EventBus.observeType(LoginCallbackStub::class.java)
            .subscribe(LoginChangeConsumer())
            .run {
                disposeOnDestroyByContext(application)
            }
        EventBus.observeType(EmptyReportHookE::class.java)
            .subscribe(LogoutChangeConsumer())
            .run {
                disposeOnDestroyByContext(application)
            }

        // Starts the repeating flush; each call to initTracking starts another chain.
        AutoTrackTask().run()
    }

    fun isPhoneNumber(mobiles: String?): Boolean {
        //11位数字的正则表达式
        val pattern = Pattern.compile("^1[23456789]\\d{9}$")
        val matcher = pattern.matcher(mobiles ?: "")
        return !TextUtils.isEmpty(
            mobiles
        ) && matcher.matches() && mobiles != null && mobiles.length == 11
    }

    fun isWebUrl(webUrl: String?): Boolean {
        return if (TextUtils.isEmpty(webUrl)) {
            false
        } else webUrl!!.startsWith("http://") || webUrl.startsWith("https://")
    }

    fun copyToClipboard(text: String?) {
        // Blank or null text only shows the empty-text toast and leaves the clipboard as it was.
        if (text.isNullOrBlank()) {
            AppUtils.showToast(LocaleManager.getText("copy_to_clipboard_empty"))
            return
        }
        val clipboard = AppUtils.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        AppUtils.showToast(LocaleManager.getText("copy_to_clipboard_finished"))
    }

    fun encryptWithPublicKey(data: String): String {
        return RSAUtils.encryptByPublic(data, Constants.RSA_PUB_KEY)
    }

    /**
     * 根据版本号获取runtimeConfig
     */
    fun initDispatch() {
        try {
            // The key holds a JSON list of version strings; any read or parse exception is logged
            // and swallowed here.
            val dispatchVersion: String = Box.getRawString("android_dispatch_versions", "")
            Logger.debug("dispatchVersion = $dispatchVersion")
            val versions: List<String> = JsonHelper.fromJsonList(dispatchVersion, String::class.java)
            // The runtime config file loads only when the current version is listed, and
            // LogCallback then parses it.
            if (versions.contains(app.util.AppInitializer.getVersion())) {
                RuntimeConfigLoader.loadExamConfigFile(AppUtils.getApplication(), LogCallback)
            }
        } catch (e: Exception) {
            Logger.debug("dispatchVersion error, e=" + e.message)
        }
    }

    var sampleBuckets = LongArray(8)
    val crashSdkRatioKey: String = "key_crash_sdk_ratio"

    /**
     * Stored in the default shared preferences under crashSdkRatioKey.
     */
    fun setCrashSdkRatio(ratio: Int) {
        SPUtils.getSharedPreferences().run {
            putInt(crashSdkRatioKey, ratio)
        }
    }

    /**
     * Runs when the client config pull completes. Box is enabled first so that dispatch, shield
     * config and the ratio observer read the pulled values, and channel and device id go to
     * Astrolabe.j before Astrolabe is initialized.
     */
    private class InitAfterAgreement(val application: Application) : () -> Unit {
        companion object {
            object RatioObserver : Observer<Boolean> {
                /**
                 * Ignores the changed value and re-reads the ratio from Box, default 0, on every
                 * config change. observeForever keeps it registered for the life of the process.
                 */
                override fun onChanged(value: Boolean?) {
                    val ratio = Box.getInt("crashsdk_percentage_ratio", 0)
                    setCrashSdkRatio(ratio)
                }
            }
        }

        override fun invoke() {
            Logger.debug("initAfterUserAgreement: Box.pullClientConfig complete")
            Box.setEnabled(true)
            initDispatch()
            CloudConfig.pullFunctionShieldConfig(application)
            Box.configLiveData.observeForever(RatioObserver)
            Astrolabe.j.apply {
                i(AppChannel.getChannelName(application))
                k(DeviceIdUtils.getDeviceId(application))
            }
            H5LogReporter.getInstance().init(application)
            initAstrolabeChecked(application)

            // The application serves as both the context and the application argument.
            initTracking(application, application)

            AppLifecycleTracker.getInstance().initObrevo()
        }
    }

    /**
     * Each getter reads the current login and channel values on every call and caches nothing.
     */
    private class TrackParamsProvider(private val context: Context) : Tracker.DataProvider {
        override fun getAccountId(): String {
            return LoginManager2.getUserId()
        }

        override fun getCps(): String {
            return AppUtils.getChannel(context)
        }

        override fun getExtraParams(): Map<String, String> {
            return mapOf("gameUid" to LoginManager2.signVersion)
        }
    }

    private class LoginChangeConsumer() : Consumer<LoginCallbackStub> {
        override fun accept(event: LoginCallbackStub) {
            TrackHelper.updateUserInfo()
        }
    }

    private class LogoutChangeConsumer() : Consumer<EmptyReportHookE> {
        override fun accept(event: EmptyReportHookE) {
            TrackHelper.updateUserInfo()
        }
    }

    /**
     * Passes the loaded config string, which may be null, on to the runtime config parser.
     */
    private object LogCallback : Function1<String?, Unit> {
        override fun invoke(runtimeConfig: String?) {
            RuntimeConfigLoader.parseRuntimeConfig(runtimeConfig)
        }
    }

    private class AutoTrackTask : Runnable {
        override fun run() {
            Logger.debug("autoTrackRunnable run")
            Tracker.flush()
            // Reposts itself 10000 ms later on the main looper, so flushing repeats for as long as
            // the process lives.
            mainHandler.postDelayed(this, 10000)
        }
    }

    val maxCount = 8

    val intervalMillis = 3000L

    var lastRunTime = 0L

    /**
     * Runs the block only when more than minInterval ms of uptime have passed since the last run.
     * With last 5000 and min 3000, a call at 7000 is skipped and one at 8001 runs. All callers
     * share lastRunTime, and its start value of 0 lets the first call run once uptime exceeds
     * minInterval.
     */
    fun runWithThrottle(minInterval: Long, block: () -> Unit) {
        val current = SystemClock.uptimeMillis()
        if (current - lastRunTime > minInterval) {
            lastRunTime = current
            block()
        }
    }
}
