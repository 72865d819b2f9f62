/*
 * Opens URLs in web views from MHYCombo.webViewModule(), after injecting cookies from
 * SoraWebManager's config and adding default query parameters, and records each opened view's id
 * so closeAllWebViews can close them together. openUrl calls appendCommonParams, which calls
 * buildOsInfo; URLs reported back by a web view go to the first UniWebViewRouterService that
 * ServiceRegistry returns. Each public method first lets m__m redirect the call to
 * invocationDispatch.
 */
package pritario

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import app.build.BuildConfig
import app.log.Logger
import app.util.AppInitializer
import app.util4.LanguageManager
import app.util4.RomUtils
import com.landaren.zennorio.commonlib.web.UniWebViewRouterService
import com.landaren.combo.MHYCombo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.registry.ServiceRegistry
import webconfig.SoraWebManager
import java.util.Locale
import java.util.UUID

/**
 * 串流内webview管理类
 */
object PritaRioManager {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Random UUID ids of views shown by openUrl, in open order; emptied only by closeAllWebViews.
     */
    private val openWebViews = mutableListOf<String>()

    /**
     * 使用当前默认的Language
     */
    fun appendCommonParams(url: String, transLanguageCode: String = ""): String {
        m__m?.let { runtime ->
            if (runtime.isRedirect("518d8b5d", 2)) {
                return runtime.invocationDispatch("518d8b5d", 2, this, url, transLanguageCode) as String
            }
        }
        // Any exception while parsing or building returns the input url unchanged.
        return try {
            val uri = Uri.parse(url)
            val keySet = uri.queryParameterNames
            val newUri = uri.buildUpon().apply {
                // Each parameter is added only when absent, so values already in the URL win; lang
                // falls back from transLanguageCode to the stored language, then to en-US on
                // overseas builds or zh-CN otherwise, e.g. empty inputs on an overseas build give
                // lang=en-us.
                if (!keySet.contains("lang")) {
                    val language = transLanguageCode.ifEmpty {
                        LanguageManager.getSpLanguageCode()
                    }
                    val pair = language.ifEmpty { if (BuildConfig.isOversea) "en-US" else "zh-CN" }
                    appendQueryParameter("lang", pair.lowercase(Locale.getDefault()))
                }
                if (!keySet.contains("game_biz")) {
                    appendQueryParameter("game_biz", "clgm_cn")
                }
                if (!keySet.contains("game_version")) {
                    appendQueryParameter("game_version", AppInitializer.getVersion())
                }
                if (!keySet.contains("plat_type")) {
                    appendQueryParameter("plat_type", "android")
                }
                if (!keySet.contains("os_system")) {
                    // os_system carries the string built by buildOsInfo below.
                    appendQueryParameter("os_system", buildOsInfo())
                }
            }.toString()
            newUri
        } catch (exception: Exception) {
            url
        }
    }


    fun closeAllWebViews() {
        m__m?.let { runtime ->
            if (runtime.isRedirect("518d8b5d", 1)) {
                runtime.invocationDispatch("518d8b5d", 1, this, *EmptyArgs.EMPTY)
                return
            }
        }
        // When the module is null no close happens, but the ids are still cleared.
        if (openWebViews.isNotEmpty()) {
            openWebViews.forEach {
                MHYCombo.webViewModule()?.close(it)
            }
            openWebViews.clear()
        }
    }

    /**
     * 系统版本描述，EMUI/MIUI附带ROM版本
     */
    fun buildOsInfo(): String {
        m__m?.let { runtime ->
            if (runtime.isRedirect("518d8b5d", 3)) {
                return runtime.invocationDispatch("518d8b5d", 3, this, *EmptyArgs.EMPTY) as String
            }
        }
        // Huawei is checked before MIUI and other ROMs get no suffix, e.g. SDK 33 on MIUI gives
        // Android-33(MIUI_ followed by the MIUI version and a closing parenthesis.
        return "Android-${Build.VERSION.SDK_INT}" + if (RomUtils.isHuawei()) {
            "(EMUI_${RomUtils.getEmuiVersion()})"
        } else if (RomUtils.isMiui()) {
            "(MIUI_${RomUtils.getMiuiVersion()})"
        } else {
            ""
        }
    }


    /**
     * 打开Url
     */
    fun openUrl(activity: Activity?, url: String, transLanguageCode: String = "") {

        m__m?.let { runtime ->
            if (runtime.isRedirect("518d8b5d", 0)) {
                runtime.invocationDispatch("518d8b5d", 0, this, activity, url, transLanguageCode)
                return
            }
        }
        // A null activity returns before cookies are set or any view is opened.
        if (activity == null) {
            return
        }

        //注入cookie
        val cookieManager = CookieManager.getInstance()
        // Each config cookie becomes "key=value;" and is set on three fixed domains; flush is
        // called before any page is loaded.
        SoraWebManager.config.getCookieMap().map { "${it.key}=${it.value};" }.forEach {
            cookieManager.setCookie(".portal-global.example", it)
            cookieManager.setCookie(".portal-cn.example", it)
            cookieManager.setCookie(".community.example", it)
        }
        cookieManager.flush()
        // The id is made before the module check; if the module is null nothing is shown or
        // recorded.
        val webViewId = UUID.randomUUID().toString()
        MHYCombo.webViewModule()?.let {
            val addCommonParameterUrl = appendCommonParams(url, transLanguageCode)
            Logger.debug("ZennoRioComboWebManager openUrl: addCommonParameterUrl = $addCommonParameterUrl")
            // URLs reported by the view go to the router with the same activity and id; the router
            // may be null and its Boolean result is ignored.
            it.load(activity, addCommonParameterUrl, webViewId, SoraWebManager.config.getAppUA()) { uniWebViewUrl ->
                Logger.debug("ZennoRioComboWebManager uniWebViewListener: uniWebViewUrl = $uniWebViewUrl")
                val startAppRouteByUrlService = ServiceRegistry.loadFirst(UniWebViewRouterService::class.java)
                startAppRouteByUrlService?.handleUniWebViewUrl(activity, uniWebViewUrl, webViewId)
            }
            it.show(webViewId)
            // Recorded only after show, so closeAllWebViews can close it later.
            openWebViews.add(webViewId)
        }
    }


}
