/*
 * Fetches image pop-up announcements, filters them, and shows them one at a time as dialogs.
 * downloadPic must run first, because it fills dialogs from the server response and skips entries
 * with no image and mode-3 entries already shown today. showPopImage then copies the dialogs that
 * report ready into readyDialogs, an ordered map whose value marks whether a dialog has been
 * shown. showNextImage works through that map from the head, and each close listener removes its
 * dialog and moves on to the next. Going to the background and resuming hide and re-show only
 * entries marked true.
 */
package com.torvinor.module.notice

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.PicRootEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import org.json.JSONObject

/**
 * 图片公告展示
 */
class NoticePicHandler private constructor() {

    /**
     * 记录是否开启游戏内公告。
     */
    var isOpen = false

    /**
     * 缓存的图片
     */
    @Volatile
    private var dialogs = arrayListOf<NoticePicDialog>()

    /**
     * Insertion order sets the display order. False means queued, and true means shown but not yet
     * closed. The map is cleared and rebuilt on each showPopImage.
     */
    private val readyDialogs = linkedMapOf<NoticePicDialog, Boolean>()

    /**
     * 当天展示过的活动id记录。
     */
    var todayPicShow: MutableSet<String> = mutableSetOf()

    companion object {
        // Single shared instance, created when PicHolder is first accessed.
        val instance: NoticePicHandler = PicHolder.holder
    }

    /**
     * 展示一个活动
     */
    private fun showNextImage() {
        // The close listener also reaches this check after the last dialog closes, so the close
        // notification goes out once the queue drains.
        if (readyDialogs.size == 0) {
            ComboLog.i("展示完毕")
            InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
            return
        }
        // The head is the oldest queued entry, and the size check above keeps head from reading an
        // empty map.
        val dialog = readyDialogs.head
        try {
            // Removing the closed dialog from both collections advances the queue: with entries A
            // then B, closing A leaves B as head. The next dialog is shown only when the listener
            // receives true.
            dialog.setCloseListener {
                if (readyDialogs.size != 0) {
                    readyDialogs.remove(dialog)
                    dialogs.remove(dialog)
                }
                ComboLog.d("dialog size:" + dialogs.size + ", ready dialog size:" + readyDialogs.size)
                if (it) {
                    showNextImage()
                }
            }
            // Reassigning an existing key keeps its place in the LinkedHashMap, and true lets
            // onAppBackground and onResume find this dialog.
            readyDialogs[dialog] = true
            val params = JSONObject()
            params.put("mode", dialog.mode)
            params.put("id", dialog.id)
            params.put("img", dialog.url)
            // The notification is sent before show, so listeners hear of the pop-up even if show
            // then throws into the catch below.
            InvokeNotify.notify("notice_pop_image", params.toString())
            dialog.show(true)
        } catch (e: Exception) {
            ComboLog.e("show next image error", e)
        }

    }

    /***
     * 消耗弹图
     */
    fun consumeAlertPic(popId: Int) {
        // 消耗的弹图
        ComboNetClient.default().requestWithUrlId("consumePopImage")
                .withRequestConfig {
                    // Same queries as checkPopImages plus pic_id, which names the consumed image.
                    it.queries(
                            "game" to SDKInfo.game(),
                            "game_biz" to SDKInfo.gameBiz(),
                            "region" to ComboInternal.accountChannelInternal().serverId,
                            "platform" to "android",
                            "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
                            "lang" to NoticeModule.language,
                            "pic_id" to popId.toString(),
                            "uid" to NoticeUtils.getUid(),
                            "level" to NoticeUtils.getLevel()
                    )
                    return@withRequestConfig ComboNetClient.fullCommonHeader(it)
                }
                .enqueue(object : ComboResponseCallback<Any>() {
                    override fun onSuccess(t: Any?) {
                        ComboLog.i("picture announcement consume id $popId success")
                    }

                    // Failures are only logged, with no retry and no change to local state.
                    override fun onFailure(net_code: Int, error: Throwable) {
                        ComboLog.w("request picture announcement error with:$net_code ${error.message}")
                    }
                })
    }

    /**
     * 加载图片
     */
    fun downloadPic(callback: () -> Unit) {
        val context = ComboApplication.getContext()
        // Reloaded on each download so that the mode-3 filter below uses the current record.
        todayPicShow = NoticeUtils.getTodaySet(context)

        ComboNetClient.default().requestWithUrlId("checkPopImages")
                .withRequestConfig {
                    it.queries(
                            "game" to SDKInfo.game(),
                            "game_biz" to SDKInfo.gameBiz(),
                            "region" to ComboInternal.accountChannelInternal().serverId,
                            "platform" to "android",
                            "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
                            "lang" to NoticeModule.language,
                            "uid" to NoticeUtils.getUid(),
                            "level" to NoticeUtils.getLevel()
                    )
                    return@withRequestConfig ComboNetClient.fullCommonHeader(it)
                }.enqueue(object : ComboResponseCallback<PicRootEntity>() {
                    override fun onSuccess(entity: PicRootEntity?) {
                        // The list is replaced only on success, so a failed request keeps the
                        // earlier dialogs.
                        dialogs.clear()
                        entity?.list?.forEach {
                            // A mode-3 image is skipped once its id is recorded as shown today.
                            if (it.mode == 3 && todayPicShow.contains(NoticeUtils.getPicShowValue(it.id))) {
                                return@forEach
                            }

                            if (TextUtils.isEmpty(it.img)) {
                                return@forEach
                            }

                            // If toIntSafely of previewTimeUnix gives 0, the duration is 0
                            // whatever previewTimeDelta holds.
                            val showDuration = if (it.previewTimeUnix.toIntSafely() > 0 && it.previewTimeDelta > 0) it.previewTimeDelta else 0
                            val dialog = NoticePicDialog(SDKConfig.instance.activity, it.img, it.url, it.id, it.mode, showDuration) { _, _ ->
                            }
                            dialogs.add(dialog)
                        }

                        callback()
                    }

                    override fun onFailure(net_code: Int, error: Throwable) {
                        ComboLog.w("request picture announcement $net_code , ${error.message}")
                        // The callback also runs on failure, so the caller continues whether or
                        // not the list was refreshed.
                        callback()
                    }
                })
    }


    /**
     * 页面切入后台
     */
    fun onAppBackground() {
        // Only dialogs already shown and not yet closed are hidden, and queued ones are left
        // alone.
        for (entry in readyDialogs) {
            if (entry.value) {
                ComboLog.d("hide:$entry")
                entry.key.hide()
            }
        }
    }

    /**
     * 页面展示后台重新显示
     */
    fun onResume() {
        for (entry in readyDialogs) {
            ComboLog.d("is showing : ${entry.key.isShowing}")
            if (entry.value) {
                ComboLog.d("show:$entry")
                // Each re-show is posted to the main handler and passes false to show, where the
                // first display passes true.
                NoticeHandler.instance.mMainHandler.post {
                    entry.key.show(false)
                }
            }
        }
    }

    /**
     * 更新开关
     * 这里的开关只是记录状态。
     */
    fun setPicSwitch(isOpen: Boolean) {
        this.isOpen = isOpen
    }


    /**
     * 显示都拉去的活动
     * @return 是否有多可以显示的活动。
     */
    fun showPopImage(withAnimate: Boolean = false): Boolean {

        // This checks the downloaded dialogs, not the ready ones, so it can return true when none
        // are ready. In that case showNextImage finds the queue empty and sends the close
        // notification.
        if (dialogs.isNotEmpty()) {
            NoticeHandler.instance.mMainHandler.post {
                readyDialogs.clear()
                dialogs.forEach {
                    if (it.isReady) {
                        readyDialogs[it] = false
                    }
                }
                showNextImage()
                // After showNextImage the head is the dialog just shown, so the animation applies
                // to that first pop-up.
                if (withAnimate && readyDialogs.isNotEmpty()) {
                    // 需要逐渐展示的弹图需要走动画
                    val dialog = readyDialogs.head
                    dialog.showWithAnimator()

                }
            }

            return true
        }
        InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
        return false
    }

    object PicHolder {
        val holder = NoticePicHandler()
    }
}
