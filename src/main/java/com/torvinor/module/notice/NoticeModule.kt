/*
 * Exposes the announcement feature to the SDK by forwarding INoticeInternal calls to NoticeHandler
 * and NoticePicHandler, while the nested Dispatcher maps string function names with JSON or
 * raw-string params onto the same methods. When the object is first used, it hooks the app and
 * activity lifecycles, so cached dialogs flagged true are hidden when the app goes to the
 * background and shown again on activity resume. The listener list, animator flag and language are
 * held as mutable fields that these calls set. On game entry, the game config is set before the
 * pop-notice check, and when the picture switch is on, that check is handed to downloadPic instead
 * of being called directly.
 */
package com.torvinor.module.notice

import android.app.Application
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.WebViewVolume
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboInvokeReturn
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.INoticeModule.IAnnouncementHandler
import com.landaren.combo.interf.INoticeModule.IOnAnnouncementEvent
import org.json.JSONObject
import java.util.ArrayList

/**
 * Combo SDK Announcement Module.
 */
@ComboModule(moduleName = "NoticeModule", dispatchPath = "notice")
internal object NoticeModule : INoticeInternal {

    /**
     * Backed by an ArrayList, so a listener registered twice is stored twice, and one unregister
     * call removes only its first occurrence.
     */
    internal val onAnnouncementEvents: ArrayList<IOnAnnouncementEvent> =
        arrayListOf<IOnAnnouncementEvent>()

    /**
     * Written both by showNotice(Boolean) and by showAnnouncementWithSpecificParams just before
     * they open a notice; the Dispatcher path passes false when the JSON lacks the key, not this
     * default.
     */
    internal var announcementShowWithoutAnimator: Boolean = true

    internal var language: String = "zh-cn"

    /**
     * Runs once, on first access to the object, so lifecycle hooks exist only after some member of
     * NoticeModule has been touched.
     */
    init {
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onBackground() {
                ComboLog.d("onAppBackground")
                // Only dialogs whose cached value is true are hidden, and hide keeps them in
                // dialogCache, so ON_RESUME can show the same instances again.
                for (entry in NoticeHandler.instance.dialogCache.entries) {
                    ComboLog.d("onAppBackground:" + entry.key.isShowing + ", ${entry.value}")
                    if (entry.value) {
                        ComboLog.d("dialog hide:" + entry.key)
                        entry.key.hide()
                    }
                }
                NoticePicHandler.instance.onAppBackground()
            }

            override fun onForeground() {
                ComboLog.d("onAppForward")
            }
        })
        // Only ON_RESUME does work; ON_DESTROY and every other status fall through with no action.
        LifecycleManager.registerActivityObserver { _, arg ->
            when (arg) {
                ActivityStatus.ON_RESUME -> {
                    for (entry in NoticeHandler.instance.dialogCache.entries) {
                        ComboLog.d("onResume:" + entry.key + ", " + entry.key.isShowing + ", ${entry.value}")
                        if (entry.value) {
                            ComboLog.d("dialog show")
                            // Posted to mMainHandler rather than called inline, so each show runs
                            // later as a separate message on that handler's thread.
                            NoticeHandler.instance.mMainHandler.post { entry.key.show() }
                        }
                    }
                    NoticePicHandler.instance.onResume()
                }

                ActivityStatus.ON_DESTROY -> {
                }
                else -> {}
            }
        }
    }

    @ComboInvoke(funcName = "set_notice_url")
    override fun setNoticeUrl(url: String?) {
        // Passes false explicitly, unlike setUrls, which relies on initUrl's default for the
        // second argument.
        NoticeHandler.instance.initUrl(url, false)
    }

    /**
     * Called when SDK initialized.
     */
    override fun init(application: Application) {
        // Gives NoticeHandler the application context at SDK init.
        NoticeHandler.instance.attachBaseContext(application)
    }

    override fun onGameEnter(userId: String, region: String) {
        // Game config is set first so that either hasPopNotice path below works with the current
        // game values.
        NoticeHandler.instance.setGameConfig(SDKInfo.game(), SDKInfo.gameBiz())
        if (NoticePicHandler.instance.isOpen) {
            // hasPopNotice is passed as a lambda, so when it runs is up to downloadPic; with the
            // switch off it runs at once.
            NoticePicHandler.instance.downloadPic { NoticeHandler.instance.hasPopNotice() }
        } else {
            NoticeHandler.instance.hasPopNotice()
        }
    }

    /**
     * Game exit and init hooks do nothing for notices.
     */
    override fun onGameExit() {
    }

    override fun onGameInitStart() {
    }

    override fun onGameInitSuccess() {
    }

    /**
     * Show announcement without animator.
     * @param showWithoutAnimator true if show without animator, otherwise false.
     */
    override fun showNotice(isAnnouncement: Boolean, callback: IInvokeCallback) {
        // The callback is ignored, and isAnnouncement is forwarded as the showWithoutAnimator
        // flag.
        showNotice(isAnnouncement)
    }

    @ComboInvoke(funcName = "show_notice")
    fun showNotice(@ComboParam(paramName = "showWithoutAnimator") showWithoutAnimator: Boolean) {
        // The flag is stored before open is called.
        this.announcementShowWithoutAnimator = showWithoutAnimator
        NoticeHandler.instance.open()
    }

    @ComboInvoke(funcName = "close_notice")
    override fun closeNotice(params: String?) {
        NoticeHandler.instance.closeNotice()
    }

    @ComboInvokeReturn(funcName = "show_pop_notice")
    override fun showPopNotice(): String {
        // The handler's result is converted with toString for the string-returning bridge.
        return NoticeHandler.instance.showPopNotice().toString()
    }

    /**
     * Show announcement pic
     */
    @ComboInvokeReturn(funcName = "show_pop_image")
    override fun showPopImage(params: String?): String {
        // Only the exact, case-sensitive string "true" enables the flag; null, "True" or "1" give
        // false.
        return NoticePicHandler.instance.showPopImage("true" == params).toString()
    }

    /**
     * Show announcement pic
     */
    @ComboInvoke(funcName = "show_pop_image")
    override fun showPopImageWithoutReturn(params: String?) {
        // Shares the name show_pop_image with showPopImage; Dispatcher.invoke calls this variant,
        // and invokeReturn calls the returning one.
        NoticePicHandler.instance.showPopImage("true" == params)
    }

    override fun registerOnAnnouncementEvent(event: IOnAnnouncementEvent) {
        onAnnouncementEvents.add(event)
    }

    /**
     * Called when set a game environment.
     */
    override fun setEnvironment(environment: Int) {
    }

    /**
     * Called when call levelUp.
     */
    override fun levelUp(params: String?) {
        // The params argument is ignored.
        NoticeHandler.instance.clearAuthKey()
    }

    /**
     * Called when call logout.
     */
    override fun logout() {
        // Clears the whole cache map.
        NoticeHandler.instance.cacheAuthKeyMap.clear()
    }

    /**
     * Called when call setServerID.
     */
    override fun setServerID(serverId: String?) {
        // The serverId argument is not forwarded.
        NoticeHandler.instance.setServerId()
    }

    /**
     * Called when call setPicSwitch.
     */
    override fun setPicSwitch(value: String?) {
        // String.toBoolean is true only for "true" ignoring case, so null or any other text turns
        // pictures off.
        NoticePicHandler.instance.isOpen = (value?.toBoolean() ?: false)
    }

    /**
     * Called when call setVolume.
     */
    override fun setVolume(volume: String?) {
        // The raw string goes through toIntSafely before reaching WebViewVolume.
        WebViewVolume.setWebViewVolume(volume.toIntSafely())
    }

    /**
     * Called when call setLanguage.
     */
    override fun setLanguage(language: String) {
        this.language = language
    }

    override fun unregisterOnAnnouncementEvent(event: IOnAnnouncementEvent) {
        onAnnouncementEvents.remove(event)
    }

    /**
     * Forwards to initUrl without a second argument.
     */
    override fun setUrls(urls: String?) {
        NoticeHandler.instance.initUrl(urls)
    }

    override fun showAnnouncementWithSpecificParams(
        showWithoutAnimator: Boolean,
        params: HashMap<String, String>,
        eventHandler: IAnnouncementHandler
    ) {
        this.announcementShowWithoutAnimator = showWithoutAnimator
        // Sets the animator flag first, then hands the params and event handler to NoticeHandler.
        NoticeHandler.instance.showAnnouncementWithSpecificParams(params, eventHandler)
    }

    @ComboDispatcher(dispatchPath = "notice", moduleName = "NoticeModule")
    internal object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // A null becomes "", which JSONObject rejects, so ext falls back to an empty object;
            // any non-JSON text falls back the same way.
            val p = params ?: ""
            val ext = try {
                JSONObject(p)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                "set_notice_url" -> {
                    // set_notice_url receives the raw params string, not the parsed object.
                    setNoticeUrl(p)
                }
                "show_pop_image" -> {
                    showPopImageWithoutReturn(p)
                }
                "show_notice" -> {
                    // A missing key or a non-JSON payload yields false, so the notice animates.
                    val showWithoutAnimator = ext.optBoolean("showWithoutAnimator", false)
                    showNotice(showWithoutAnimator)
                }
                "close_notice" -> {
                    closeNotice(p)
                }
                else -> {
                    // The -10 error is sent only for a non-negative callbackId; otherwise an
                    // unknown name is dropped silently.
                    if (callbackId >= 0) DefaultInvokeCallback(callbackId, "")
                        .callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        /**
         * Works like invoke but returns the result synchronously as a string.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val p = params ?: ""
            val ext = try {
                JSONObject(p)
            } catch (e: Exception) {
                JSONObject()
            }

            return when (functionName) {
                "show_pop_notice" -> {
                    showPopNotice()
                }
                "show_pop_image" -> {
                    showPopImage(p)
                }
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher.javaClass.name}\"}"
                }
            }
        }
    }
}
