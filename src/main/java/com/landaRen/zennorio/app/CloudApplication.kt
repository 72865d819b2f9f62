/*
 * Application entry point that wires global holders and services at startup. attachBaseContext
 * stores this instance in several holders and the static app field first, so later initializers
 * can find it. onCreate sets the log config, loads the patch service in the main process and runs
 * initOnCreate. That method does main-process setup: activity tracking, debug tools, the network
 * monitor, JSON parser, web config and JS bridges, the font copy, runtime config and
 * after-agreement A/B init. Other processes take only the before-agreement A/B path. The
 * top-activity getters return whatever the main-process lifecycle listener last recorded.
 */
package com.landaren.zennorio.app

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Configuration
import app.abtest.AppInitializer as AbTestManager
import app.debug.dialog.DebugTools
import app.h5log.LoginManager2
import app.h5log.WalletBootstrap
import app.holder.AppHolder
import app.log.Logger
import app.log.LoggerConfigHolder
import router.RouterServiceImpl
import app.sdk.AppLifecycleTracker
import app.sdk.ApplicationHolder
import app.text.RuntimeConfigLoader
import app.track2.JsTrackHandler
import app.util.AppInitializer
import app.util.DeviceIdUtils
import app.util.JsonParser2
import app.util.JsonParserHolder
import app.util4.ActivityLifecycleListener
import app.util4.AppUtils
import app.util4.DeviceInfo4
import app.util4.FontUtil
import app.util4.ForegroundTracker
import app.util4.NetworkMonitor
import app.util4.AppUtils.isDebugPanelEnabled
import app.ralbeto.WolfErrorReporter
import com.torvinor.openapi.ComboApplication
import com.google.gson.Gson
import com.landaren.zennorio.commonlib.web.UniWebViewRouterService
import com.landaren.zennorio.interfaces.IPatchService
import com.landaren.zennorio.interfaces.router.RouterService
import com.landaren.sora.web.core.bridge.JsBridgeMethodImpl
import com.landaren.sora.web.core.config.SoraWebConfig
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Type
import com.zennorio.scaffold.customize.CustomizeHolder
import io.reactivex.plugins.RxJavaPlugins as RxPlugins
import service.registry.ServiceRegistry
import webconfig.SoraWebManager
import webview.bridge.CookieInfoJsHandler
import webview.bridge.UniWebViewRouterImpl
import jsbridge.PushPageBridge
import io.reactivex.functions.Consumer as ResultConsumer

class CloudApplication : ComboApplication(), Configuration.Provider {

    /**
     * Wall-clock milliseconds taken right after the base context is attached; 0 until then.
     */
    var mTimeOfAttachBase: Long = 0
    /**
     * Set on activity start and resume by the listener, which is registered only in the main
     * process, so it stays null elsewhere.
     */
    private var mTopActivity: Activity? = null
    /**
     * Updated only for AppCompatActivity instances, so it can differ from mTopActivity when a
     * plain Activity is on top.
     */
    private var mTopCompatActivity: AppCompatActivity? = null

    companion object {
        /**
         * Assigned in attachBaseContext; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: CloudApplication
    }

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        mTimeOfAttachBase = System.currentTimeMillis()

        ApplicationHolder.setApplication(this)
        AppHolder.application = this
        app = this
        AppInitializer.init(this)
        AppUtils.setApplication(this)
        // Device id collection is restricted exactly when the privacy agreement is not yet
        // accepted, checked once at attach time.
        DeviceIdUtils.setPrivacyRestricted(!DeviceInfo4.isPrivacyAgreed())

        // 初始化前后台跟踪器
        ForegroundTracker.register(this)
    }

    override fun onCreate() {
        super.onCreate()

        LoggerConfigHolder.init(CGSoraLogConfig())

        WalletBootstrap.start()

        // 初始化补丁
        if (AppUtils.isMainProcess(this)) {
            // Runs only in the main process and before initOnCreate; if no implementation is
            // found, the null check skips init and load.
            val iPatchService = ServiceRegistry.loadFirst(IPatchService::class.java)
            iPatchService?.let {
                it.init(this)
                it.load()
            }
        }

        initOnCreate()
        CustomizeHolder.init(this)

        ServiceRegistry.register(RouterService::class.java, RouterServiceImpl())
        ServiceRegistry.register(UniWebViewRouterService::class.java, UniWebViewRouterImpl())
    }

    fun getTopActivity(): Activity? {
        return mTopActivity
    }

    fun getTopAppCompatActivity(): AppCompatActivity? {
        return mTopCompatActivity
    }

    private fun copyAssetFontToSdkPath() {
        try {
            // The existence check makes the copy happen once; later launches return early.
            val fontPath = FontUtil.getFontDir(this) + "zh-cn" + ".ttf"
            val fontFile = File(fontPath)
            if (fontFile.exists()) {
                return
            }
            // Copying to a .tmp file and renaming means an interrupted copy never leaves a partial
            // file at fontPath that would pass the exists check.
            val tmpFile = File("$fontPath.tmp")
            FileOutputStream(tmpFile).use { out ->
                val assetIn: InputStream = assets.open("zh-cn.ttf")
                assetIn.use { it.copyTo(out) }
            }
            tmpFile.renameTo(fontFile)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun initJsonParser() {
        // Every call builds a new Gson instance, so no parser state is shared between calls.
        JsonParserHolder.setParser(object : JsonParser2 {
            override fun <T> fromJson(json: String, clazz: Class<T>): T {
                return Gson().fromJson(json, clazz)
            }

            override fun <T> fromJson(json: String, typeOfT: Type): T {
                return Gson().fromJson(json, typeOfT)
            }

            override fun toJson(src: Any): String {
                return Gson().toJson(src)
            }
        })
    }


    private fun initLifecycleCall(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleListener() {
            override fun onActivityDestroyed(activity: Activity) {
                if (mTopActivity == activity) {
                }
            }

            override fun onActivityStarted(activity: Activity) {
                mTopActivity = activity
                if (activity is AppCompatActivity) {
                    mTopCompatActivity = activity as AppCompatActivity
                }
            }

            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)
                mTopActivity = activity
                if (activity is AppCompatActivity) {
                    mTopCompatActivity = activity as AppCompatActivity
                }
            }
        })
    }

    private fun initOnCreate() {
        AppLifecycleTracker.getInstance().registerLifecycleCallbacks()
        if (AppUtils.isMainProcess(this)) {
            // Must run before any activity starts for the top-activity fields to be filled.
            initLifecycleCall(this)

            //调试菜单
            DebugTools.initialize(this)
            //网络
            NetworkMonitor.register()

            //json工具
            initJsonParser()

            initWeb()

            //提前把字体放到Sdk下
            copyAssetFontToSdkPath()

            // The loader hands the file contents to parseRuntimeConfig through the lambda.
            RuntimeConfigLoader.loadRuntimeConfigFile(this) { s -> RuntimeConfigLoader.parseRuntimeConfig(s) }

            Logger.debug("CloudApplication call initAfterUserAgreement")
            // The main process goes straight to the after-agreement path; every other process uses
            // initBeforeAgreement instead.
            AbTestManager.initAfterAgreement(this, true)
        } else {
            AbTestManager.initBeforeAgreement(this)
        }

        // 添加统一错误监听，仅在调试面板开启时上报
        RxPlugins.setErrorHandler(object : ResultConsumer<Throwable?> {
            override fun accept(throwable: Throwable?) {
                if (isDebugPanelEnabled(this@CloudApplication)) {
                    WolfErrorReporter.report(throwable)
                }
            }
        })
    }

    private fun initWeb() {
        //h5网页管理初始化
        SoraWebManager.setConfig(object : SoraWebConfig() {
            override
            fun getAppUA(): String {
                return " exampleZennoRio/" + AppInitializer.getVersion()
            }

            override fun getCookieMap(): Map<String, String> {
                // Built on every call, so it reflects the current login state rather than the
                // state at startup.
                return mapOf(
                    "account_id" to LoginManager2.getUserId(),
                    "cookie_token" to LoginManager2.getCookieToken(),
                )
            }

            override fun getWebCore(): WebCore {
                return WebCore.WEB_CORE_SYS
            }
        })

        // Calls both getters once right after setConfig, so the log shows the values in effect at
        // startup.
        Logger.debug("map -> ${SoraWebManager.getConfig().getCookieMap()} ua -> ${SoraWebManager.getConfig().getAppUA()}")

        // 注册bridge
        JsBridgeMethodImpl.register(JsTrackHandler::class.java)
        JsBridgeMethodImpl.register(PushPageBridge::class.java)
        JsBridgeMethodImpl.register(CookieInfoJsHandler::class.java)
    }

    override fun getWorkManagerConfiguration(): Configuration {
        // Default settings; because this class implements Configuration.Provider, WorkManager
        // takes its configuration from here.
        return Configuration.Builder().build()
    }
}
