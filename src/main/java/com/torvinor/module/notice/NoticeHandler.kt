/*
 * Keeps one shared handler that builds notice page URLs, preloads them into a cached web view or a
 * hidden dialog, and shows notice dialogs when asked. A base URL set through attachBaseContext or
 * initUrl feeds getUrl, which adds role parameters for logged-in players and common parameters for
 * everyone. hasPopNotice starts checkState, whose request raises red-point events and picks what
 * to preload: the hidden loginCacheDialog when a pop-up is due, otherwise a web view cache. open,
 * showAnnouncementWithSpecificParams and showPopNotice reuse that hidden dialog when the player is
 * logged in and build a new one otherwise. Shared state is url, authAppid, needShowPopNotice,
 * loginCacheDialog and dialogCache, which records every dialog created here.
 */
package com.torvinor.module.notice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.CheckEntity
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INoticeModule
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/**
 * The single instance is reached through the companion's instance, which reads the holder object;
 * the private constructor blocks any other instance.
 */
class NoticeHandler private constructor() {
    /**
     * Nothing in this class adds entries; clearAuthKey and hasPopNotice empty it before they
     * preload or check again.
     */
    var cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity> = hashMapOf()
    /**
     * Maps each dialog made by startUrl to whether it has been shown; entries are removed only by
     * destroyLoginWebview.
     */
    var dialogCache = ConcurrentHashMap<NoticeDialog, Boolean>()
    /**
     * Hidden dialog preloaded by cacheLoginUrl; whichever method reshows it then sets this to
     * null, so it is shown at most once.
     */
    private var loginCacheDialog: NoticeDialog? = null
    /**
     * Base notice URL; when empty, open and cacheLoginUrl do nothing useful and the preload paths
     * skip work.
     */
    private var url = ""
    private var game = ""
    private var gameBiz = ""
    /**
     * Filled only from the auth_appid query of a URL given to initUrl; while empty, checkState
     * sends no request.
     */
    private var authAppid = ""
    /**
     * Set true by cacheLoginUrl and cleared once a pop-up dialog is shown or a check succeeds.
     */
    private var needShowPopNotice = false

    val mMainHandler = Handler(Looper.getMainLooper())

    private object WebViewHolder {
        val holder = NoticeHandler()
    }

    fun attachBaseContext(context: Context?) {
        this.url = NoticeUtils.getAnnounceUrl(context)
    }

    /**
     * game here only gates checkState; the request and the URLs read game and game_biz from
     * ComboInternal.info() instead.
     */
    fun setGameConfig(game: String, gameBiz: String) {
        this.game = game
        this.gameBiz = gameBiz
    }

    /**
     * Returns null without caching when the URL or region is empty or when the config key
     * notice_preload_disable equals the string "true"; a missing key or any other value allows
     * preloading.
     */
    private fun cache(url: String?, isDestroy: Boolean = true): WebView? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("cache url,but the urls are null!")
            return null
        }

        if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            ComboLog.e("cache url,but the region are null!")
            return null
        }

        val config = ConfigCenter.prodConfig().config
        if (config.containsKey("notice_preload_disable") && "true" == config["notice_preload_disable"].toString()) {
            ComboLog.e("cache url,closeNoticePreload true!")
            return null
        }

        ComboLog.d("cache url is $url")
        return WebViewManager.getInstance().cacheUrl(SDKConfig.instance.activity, url, isDestroy)
    }

    private fun cacheDialog(url: String?, isShow: Boolean = true,): NoticeDialog? {
        return startUrl(url, isShow)
    }

    /**
     * getUrl still chooses the logged-in parameters if role and server ids are present.
     */
    private fun cacheUnLoginUrl() {
        if (!TextUtils.isEmpty(url)) {
            getUrl { cache(it) }
        }
    }

    /**
     * Each empty precondition returns silently, so no red-point event is raised and nothing is
     * preloaded.
     */
    private fun checkState() {
        if (TextUtils.isEmpty(authAppid)) {
            ComboLog.w("auth appid is empty")
            return
        }
        if (TextUtils.isEmpty(game)) {
            ComboLog.w("game is empty")
            return
        }
        val region = NoticeUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.w("region is empty")
            return
        }

        val channelId = SDKInfo.channelId.toString()
        if (TextUtils.isEmpty(channelId)) {
            ComboLog.w("channelId is empty")
            return
        }

        ComboNetClient.default()
            .requestWithUrlId("checkPopNotice")
            .withRequestConfig {
                it.query("game", ComboInternal.info().getGame())
                    .query("game_biz", encodeValue(getGameBiz()))
                    .query("lang", encodeValue(NoticeModule.language))
                    .query("auth_appid", encodeValue(authAppid))
                    .query("uid", NoticeUtils.getUid())
                    .query("level", NoticeUtils.getLevel())
                    .query("region", region)
                    .query("bundle_id", ComboApplication.getContext().applicationInfo.packageName)
                    .query("platform", "android")
                    .query("channel_id", channelId)
                ComboNetClient.fullCommonHeader(it)
            }.enqueue(object : ComboResponseCallback<CheckEntity>() {
                // A null entity still raises both events, with the text "null", because
                // entity?.remind is null and null.toString() gives "null".
                override fun onSuccess(entity: CheckEntity?) {
                    InvokeNotify.notify(
                        "notice_red_point",
                        entity?.remind.toString()
                    )
                    InvokeNotify.notify(
                        "notice_important_red_point",
                        entity?.importantRemind.toString()
                    )
                    // Cleared first, then set back to true inside cacheLoginUrl when alert is
                    // true; that happens before the preload config check, so showPopNotice can
                    // still build the dialog itself.
                    needShowPopNotice = false
                    if (entity?.alert == true) {
                        InvokeNotify.notify(
                            "show_pop_notice",
                            "true"
                        )
                        cacheLoginUrl()
                    } else {
                        getUrl { cache(it) }
                    }
                }

                // A failed check falls back to the plain web view cache and leaves
                // needShowPopNotice as it was.
                override fun onFailure(code: Int, e: Throwable) {
                    ComboLog.d("请求失败: $code ${e.message}")
                    getUrl { cache(it) }
                }
            })
    }

    private fun closeAnnouncement() {
        InvokeNotify.notify(
            "uniwebview",
            "uniwebview://close"
        )
    }

    private fun destroyLoginWebview() {
        // The dialog leaves dialogCache before being dismissed, so closeNotice will not touch it
        // again.
        loginCacheDialog?.let { dialogCache.remove(it) }
        loginCacheDialog?.dismiss()
        loginCacheDialog = null
    }

    private fun encodeValue(value: String?): String {
        // Null or empty gives ""; otherwise form encoding is used, so "zh cn" becomes "zh+cn".
        return if (TextUtils.isEmpty(value)) "" else URLEncoder.encode(value)
    }

    private fun getGameBiz(): String? {
        return ComboInternal.info().getGameBiz()
    }

    // Builds the notice url: logged-in players get role query params, others only biz and language.
    private fun getUrl(isOpen: Boolean = false, callback: (String?) -> Unit) {
        // Only when both role id and server id are set is the request treated as logged in and
        // sent with login_need "2" and uid and level.
        if (hasLoginData()) {
            val hashMap = hashMapOf(
                "game" to ComboInternal.info().getGame(),
                "game_biz" to getGameBiz(),
                "lang" to NoticeModule.language,
                "login_need" to "2",
                "auth_appid" to authAppid,
                "uid" to NoticeUtils.getUid(),
                "level" to NoticeUtils.getLevel()
            )

            // Inside its own initializer the local url is not yet in scope, so replaceOrAddQuery
            // receives the url property.
            val url = NoticeUtils.replaceOrAddQuery(url, hashMap)
            // The callback runs before getUrl returns; showPopNotice relies on this to read
            // dialogUrl straight after the call.
            callback(NoticeUtils.appendCommonQuery(url))
        } else {
            val hashMap = hashMapOf(
                "game_biz" to getGameBiz(),
                "lang" to NoticeModule.language
            )

            val url = NoticeUtils.replaceOrAddQuery(url, hashMap)
            callback(NoticeUtils.appendCommonQuery(url))
        }
    }

    private fun hasLoginData(): Boolean {
        val module: IAccountModule = ComboInternal.accountChannelInternal()
        return !TextUtils.isEmpty(module.roleId) &&
            !TextUtils.isEmpty(module.serverId)
    }

    /**
     * A null url keeps the current url and authAppid; a URL without auth_appid keeps the previous
     * authAppid.
     */
    fun initUrl(url: String?, isSave: Boolean = true) {
        if (url != null) {
            this.url = url
            val uriQuery = NoticeUtils.getUriQuery(url, "auth_appid")
            if (!TextUtils.isEmpty(uriQuery)) {
                this.authAppid = uriQuery!!
            }
            if (isSave) {
                NoticeUtils.saveAnnounceUrl(SDKConfig.instance.activity, this.url)
            }
        }
        // Preloading starts here only when a server id is already known; otherwise setServerId
        // triggers it later.
        if (!TextUtils.isEmpty(ComboInternal.accountChannelInternal().serverId)) {
            cacheUnLoginUrl()
        }
    }

    private fun startUrl(
            url: String?,
            isShow: Boolean = true,
            announcementParams: Map<String, String>? = null,
            eventHandler: INoticeModule.IAnnouncementHandler? = null
    ): NoticeDialog? {
        // An empty URL creates no dialog and adds nothing to dialogCache.
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("start url but the url is empty")
            return null
        }

        val noticeDialog = NoticeDialog(
                SDKConfig.instance.activity,
                url,
                isShow,
                announcementParams,
                eventHandler
        )

        // Hidden dialogs are recorded as false so that reuse paths can mark them true when they
        // reshow them.
        if (isShow) {
            noticeDialog.show()
            dialogCache[noticeDialog] = true
        } else {
            dialogCache[noticeDialog] = false
        }
        return noticeDialog
    }

    fun cacheLoginUrl() {
        // Set before the config check, so a pop-up stays pending even when preloading is switched
        // off.
        needShowPopNotice = true
        val config = ConfigCenter.prodConfig().config
        if (config.containsKey("notice_preload_disable") && "true" == config["notice_preload_disable"].toString()) {
            ComboLog.e("cache LoginUrl,closeNoticePreload true!")
            return
        }
        if (!TextUtils.isEmpty(url)) {
            getUrl {
                // The previous hidden dialog is removed and dismissed first, so only one preloaded
                // dialog exists at a time.
                destroyLoginWebview()
                loginCacheDialog = cacheDialog(it, false)
            }
        }
    }

    fun clearAuthKey() {
        cacheAuthKeyMap.clear()
        getUrl { cache(it) }
    }

    fun closeNotice() {
        // Dismisses hidden and shown dialogs alike but leaves them in dialogCache, so a later call
        // dismisses them again.
        for ((key, _) in dialogCache) {
            key.dismiss()
        }
    }

    fun hasPopNotice() {
        // Clears the auth key cache and then runs the pop-up check, which decides what gets
        // preloaded.
        cacheAuthKeyMap.clear()
        checkState()
    }

    fun setServerId() {
        if (!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
    }

    /**
     * No URL sends the close event; no region shows a toast and closes; a logged-in player with a
     * preloaded dialog reuses it; otherwise a new dialog is built and every onShow listener is
     * called.
     */
    fun open() {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
        } else if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            closeAnnouncement()
        } else if (hasLoginData() && loginCacheDialog != null) {
            // Marked as shown before reshow so that closeNotice treats it like any visible dialog.
            dialogCache[loginCacheDialog!!] = true
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            closeAnnouncement()
        } else {
            getUrl(true) { url ->
                startUrl(
                    url,
                    true
                )
                NoticeModule.onAnnouncementEvents.forEach { onAnnouncementClose -> onAnnouncementClose.onShow() }
            }
        }
    }

    /**
     * Works like open without the region check; entries in map replace or add query values on top
     * of getUrl's, and map and handler also go to the dialog.
     */
    fun showAnnouncementWithSpecificParams(
            map: HashMap<String, String>,
            handler: INoticeModule.IAnnouncementHandler
    ) {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            closeAnnouncement()
        } else if (hasLoginData() && loginCacheDialog != null) {
            dialogCache[loginCacheDialog!!] = true
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            closeAnnouncement()
        } else {
            getUrl { url ->
                val newUrl = NoticeUtils.replaceOrAddQuery(url, map.toMutableMap())
                startUrl(
                    newUrl,
                    true,
                    map,
                    handler
                )
                NoticeModule.onAnnouncementEvents.forEach { onAnnouncementClose -> onAnnouncementClose.onShow() }
            }
        }
    }

    /**
     * Returns true when a dialog was shown or, off the main thread, when showing it was posted to
     * the main thread.
     */
    fun showPopNotice(): Boolean {
        if (!needShowPopNotice) {
            ComboLog.d("not show pop notice main,case needShowPopNotice :$needShowPopNotice")
            return false
        }
        val config = ConfigCenter.prodConfig().config
        val closeNoticePreload =
            config.containsKey("notice_preload_disable") && "true" == config["notice_preload_disable"].toString()

        // Off the main thread, the dialog is only checked here and is built or reshown later
        // inside the posted block.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (!hasLoginData()) {
                return false
            }
            var dialogUrl = ""
            if (closeNoticePreload) {
                // With preloading off there is no hidden dialog, so the URL is worked out now and
                // an empty result returns false.
                getUrl { dialogUrl = it ?: "" }
                if (dialogUrl.isEmpty()) {
                    return false
                }
            } else {
                if (loginCacheDialog == null) {
                    return false
                }
            }
            // needShowPopNotice is cleared only inside the posted block. If this method is called
            // again before the block runs, it queues a second block. With preloading off that block
            // builds and shows another dialog; otherwise it finds none left and does nothing.
            mMainHandler.post {
                if (closeNoticePreload) {
                    loginCacheDialog = startUrl(dialogUrl, false)
                }
                val dialog = loginCacheDialog ?: return@post
                dialogCache[dialog] = true
                loginCacheDialog?.reshow()
                loginCacheDialog = null
                needShowPopNotice = false
            }
            return true
        }
        // On the main thread with preloading off, a hidden dialog is built and reshown at once; an
        // empty URL makes startUrl return null, so the method returns false.
        if (closeNoticePreload) {
            getUrl { loginCacheDialog = startUrl(it, false) }
        }

        // A preloaded dialog is reshown only when the player is logged in, and needShowPopNotice
        // is cleared then so it does not show twice.
        if (hasLoginData() && loginCacheDialog != null) {
            dialogCache[loginCacheDialog!!] = true
            loginCacheDialog?.reshow()
            loginCacheDialog = null
            needShowPopNotice = false
            return true
        }
        return false
    }

    companion object {
        val instance = WebViewHolder.holder
        val SUCCESS = 0
    }
}
