/*
 * Loads a language configuration from the app assets and points a StringManager at the matching
 * remote URLs and cache folder. It also installs a view factory so that inflated layouts are
 * localized automatically. initialize must run first, because loadConfig sets the lateinit
 * application that updateStringManager and the lifecycle callback read; calling switchLanguage
 * earlier throws. Lookups go through one lazily created StringManager, which switchLanguage
 * re-initializes for the new code. Activities created after initialize get their inflater factory
 * swapped before they inflate views.
 */
package multilanguage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import app.language2.LanguageConfig
import app.language2.UrlPaths
import app.log.Logger
import app.util.AppInitializer
import com.google.gson.Gson
import com.landaren.framework.sora.multilanguage.base.MultiLanguageConfig
import com.landaren.framework.sora.multilanguage.runtime.StringManager
import java.io.InputStreamReader

@SuppressLint("StaticFieldLeak")
class MultiLanguageRuntime {
    // 从 assets 读取的语言配置
    private var config: MultiLanguageConfig = MultiLanguageConfig("", "", "", "", "",
        emptyList()
    )

    /**
     * Created on first use through getStringManager and reused by every lookup, so a language
     * switch re-initializes the same instance.
     */
    private val stringManager = lazy { StringManager() }

    private var debugMode = false
    /**
     * Changed only by loadConfig and switchLanguage.
     */
    var languageCode = ""
        private set
    private lateinit var application: Application
    private var enableUpdate: Boolean = false

    // 初始化基础配置
    fun initialize(
        context: Application,
        appId: String,
        bizId: String,
        languageCode: String,
        debug: Boolean = false,
        update: Boolean = false,
        bizPrefix: String = ""
    ) {
        AppInitializer.init(context)
        // loadConfig must come before the other two steps because it assigns application and
        // config, which both of them read.
        loadConfig(context, appId, bizId, languageCode, debug, update, bizPrefix)
        registerLanguageCallbacks()
        updateStringManager(bizPrefix)
    }

    // 获取本地化字符串，失败时返回空字符串
    @JvmOverloads
    fun getString(id: String, defString: String = ""): String = try {
        getStringManager().getString(id, defString)
    } catch (e: Exception) {
        ""
    }

    //正则 ("\\{%(\\d+)%\\}", "%$" + "1\\$\\s") 处理占位符{%}
    @JvmOverloads
    fun getFormattedString(
        id: String,
        vararg args: Any?,
        defString: String = "",
        placeholderRegex: String = "\\{%(\\d+)%\\}",
        replacementRegex: String = "%" + "$" + "1\\$\\s"
    ): String = try {
        // For example, a stored string Hi {%1%}, {%2%} left becomes Hi %1$s, %2$s left after the
        // replace, and with args Ann and 3 it formats to Hi Ann, 3 left; a missing argument also
        // yields an empty string.
        String.format(getString(id, defString).replace(Regex(placeholderRegex), replacementRegex), *args)
    } catch (e: Exception) {
        ""
    }

    fun getLanguageList(): List<String> {
        return config.languageList
    }

    fun switchLanguage(languageCode: String, bizPrefix: String = "", callBack: (() -> Unit)? = null) {
        // Views that are already inflated keep their text; callBack runs only after the manager
        // has been re-initialized.
        this.languageCode = languageCode
        updateStringManager(bizPrefix)
        callBack?.invoke()
    }

    // Helper methods
    private fun loadConfig(
        context: Application,
        appId: String,
        bizId: String,
        languageCode: String,
        debug: Boolean,
        update: Boolean,
        biz: String
    ) {
        application = context
        this.languageCode = languageCode
        this.debugMode = debug
        this.enableUpdate = update

        config = try {
            // A non-empty bizPrefix names the asset file directly; otherwise the name is built
            // from appId and bizId.
            val configPath = if (biz.isNotEmpty()) biz else {
                LanguageConfig.buildCacheKey(appId, bizId)
            }
            InputStreamReader(context.assets.open(LanguageConfig.configFileName(configPath))).use {
                Gson().fromJson(it, MultiLanguageConfig::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MultiLanguageConfig("", "", "", "", "", emptyList())
        }

        Logger.info("配置参数为：" + "context:$context,appId:$appId,bizId:$bizId,languageCode:$languageCode,isDebug:$debug,enableUpdate:$update,configInfo:$config")
    }


    // 按当前语言与环境配置字符串管理器
    private fun updateStringManager(biz:String) {
        // A non-empty versionName selects the versioned builders for both URLs, and debugMode
        // picks the debug host over the release host.
        var supportVersion = config.versionName.isNotEmpty()
        val env = if (debugMode) config.hostDebug else config.hostRelease

        val languageUrl =  if (supportVersion) {
            UrlPaths.languageConfigUrl(
                config.versionName,env,config.bizId, config.appId, languageCode)
        }else{
            UrlPaths.languageUrl(env, config.bizId, config.appId, languageCode)
        }
        val versionUrl = if (supportVersion) {
            UrlPaths.appVersionConfigUrl(config.versionName,env,  config.bizId, config.appId, languageCode)
        }else{
            UrlPaths.versionConfigUrl(env, config.bizId, config.appId, languageCode)
        }
        Logger.info("supportVersion为：" + supportVersion)
        Logger.info("languageCode为：" + languageCode)
        Logger.info("languageUrl为：" + languageUrl)
        Logger.info("versionUrl为：" + versionUrl)

        // A code outside languageList is only logged; the manager is still initialized with it.
        if (!config.languageList.contains(languageCode)) {
            Logger.info("languageCode:$languageCode" + "不在languageList${config.languageList}范围")
        }
        getStringManager().init(
            application = application,
            filename = if (biz.isNotEmpty()) biz else {
                LanguageConfig.buildCacheKey(config.appId, config.bizId)
            },
            languageCode = languageCode,
            versionName = config.versionName,
            languageUrl = languageUrl,
            versionUrl = versionUrl,
            destPath = application.cacheDir.absolutePath,
            enableVersionCheck = enableUpdate
        )
    }

    private fun registerLanguageCallbacks() {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Runs before the activity's onCreate, so the wrapper is in place before its layout is
            // inflated.
            @SuppressLint("DiscouragedPrivateApi")
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityPreCreated(activity, savedInstanceState)
                // Only AppCompatActivity instances that already have a Factory2, taken from the
                // inflater or the AppCompat delegate, are handled; other activities inflate
                // unchanged.
                val activityCompat = (activity as? AppCompatActivity) ?: return
                val originFactory = (activityCompat.layoutInflater.factory2
                    ?: (activityCompat.delegate as? LayoutInflater.Factory2)) ?: return
                // The private fields are written by reflection because LayoutInflater.setFactory2
                // throws once a factory is set, and both mFactory and mFactory2 get a wrapper
                // around the same original factory. Any failure is logged, and the activity
                // continues with whatever factory is left in place.
                try {
                    val factoryField = LayoutInflater::class.java.getDeclaredField("mFactory")
                    factoryField.isAccessible = true
                    factoryField.set(activityCompat.layoutInflater, LanguageViewFactory(originFactory, this@MultiLanguageRuntime))
                    val factory2Field = LayoutInflater::class.java.getDeclaredField("mFactory2")
                    factory2Field.isAccessible = true
                    factory2Field.set(activityCompat.layoutInflater, LanguageViewFactory(originFactory, this@MultiLanguageRuntime))
                } catch (e: Exception) {
                    Logger.info("LanguageViewFactory 安装失败：$e")
                    e.printStackTrace()
                }
            }

            // The remaining callbacks have no work to do here.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }


    /**
     * The first call creates the manager, and every later call returns that same instance.
     */
    fun getStringManager(): StringManager {
        return stringManager.value
    }


}
