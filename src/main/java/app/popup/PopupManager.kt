/*
 * Keeps at most one popup on screen, held in showingPopup, while the rest wait in pendingPopups
 * ordered by priority. Requests enter through postShow, postDismiss and postSwitch, which only
 * post messages. internalHandler handles those messages one at a time on the main looper, filters
 * duplicates by tag, and calls showInternal or dismissInternal. A popup is shown by recording it
 * as showingPopup and then calling its showPopup, and removed by calling its dismissPopup before
 * clearing it; the popup classes rely on that order to reach their real dialog. Dismissing the
 * current popup, or switching the count back to zero, pulls the next pending popup.
 */
package app.popup

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.log.Logger
import java.util.PriorityQueue
import kotlin.math.sign

/**
 * 弹窗管理，控制弹窗显示顺序和时机。
 */
object PopupManager {

    /**
     * Per showInternal, only priorities at or above this value skip the queue while enableCount is
     * non-zero.
     */
    const val PRIORITY_URGENT = 40_000 // 弹窗管理被禁用时仍直接显示
    const val PRIORITY_HIGH = 30_000
    const val PRIORITY_NORMAL = 20_000
    const val PRIORITY_LOW = 10_000 // 低优先级弹窗

    private const val MSG_SHOW = 0
    private const val MSG_DISMISS = 1
    private const val MSG_SWITCH = 2

    /**
     * This is the same redirection hook as in the popup classes: when it claims a key and index,
     * that call goes to invocationDispatch.
     */
    var runtimeDirector: RuntimeDirector? = null

    /**
     * 可通过 enable 或 disable 来管理弹窗的显示 Handler，enableCount == 0 可显示
     * 记录所有 switch(false/true)的次数，0 表示可用显示弹窗
     */
    private var enableCount: Int = 0

    /**
     * This is set before showPopup is called and cleared by dismissInternal, onPopupDetached and
     * reset. isShowingPopup compares against it, which is how the popup classes tell a
     * manager-driven call from an outside one.
     */
    private var showingPopup: Popup? = null

    /**
     * Orders by descending priority, then by ascending enqueueTime. Example: o1 at 20_000 and o2
     * at 30_000 give 10_000 > 0, so o2 is polled first. At equal priority, enqueue times 5 and 9
     * give sign(-4) = -1, so o1 comes first. Taking the sign keeps the Long difference from being
     * narrowed into an Int.
     */
    private val pendingPopups: PriorityQueue<EnqueuePopData> = PriorityQueue(1) { o1, o2 ->
        val arr = arrayOf<Any?>(o1, o2)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-640b60f1", 0) == true) {
            runtimeDirectorV.invocationDispatch("-640b60f1", 0, null, *arr) as Int
        } else {
            if (o2.popup.getPriority() != o1.popup.getPriority()) {
                o2.popup.getPriority() - o1.popup.getPriority()
            } else {
                (o1.enqueueTime - o2.enqueueTime).sign
            }
        }
    }

    /**
     * Holds the tags of popups accepted by MSG_SHOW, whether they are showing or pending. A later
     * request with the same non-blank tag is dropped until the tag is removed on dismissal, on
     * detach or by reset.
     */
    val popupTags = mutableSetOf<String>()

    /**
     * 等待队列中的弹窗；优先级相同时按加入队列时间先进先出
     */
    private data class EnqueuePopData(val popup: Popup, val enqueueTime: Long)

    /**
     * 在主线程处理弹窗显示、关闭和开关消息的 Handler
     */
    private val internalHandler: Handler by lazy {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-4430c674", 0) == true) {
            runtimeDirectorV.invocationDispatch("-4430c674", 0, this, *arr) as Handler
        } else {
            // The callback always returns false. Messages from the post methods are handled in the
            // order they were sent.
            Handler(Looper.getMainLooper()) { message ->
                val arr = arrayOf<Any?>(message)
            val runtimeDirectorV = runtimeDirector
            if (runtimeDirectorV?.isRedirect("4e70b19", 0) == true) {
                runtimeDirectorV.invocationDispatch("4e70b19", 0, this, *arr) as Boolean
            } else {
                when (message.what) {
                    MSG_SHOW -> {
                        val popup = message.obj as Popup
                        // A blocking popup that arrives while enableCount is non-zero is discarded
                        // outright rather than queued, and its tag is not recorded.
                        if (popup.isBlocking() && enableCount != 0) {
                            return@Handler false
                        }
                        val tag = popup.tag
                        // A blank tag skips duplicate checking, so such a popup can be queued any
                        // number of times.
                        if (tag.isBlank()) {
                            showInternal(popup)
                        } else if (!popupTags.contains(tag)) {
                            popupTags.add(tag)
                            showInternal(popup)
                        } else {
                            return@Handler false
                            // ignored
                        }
                    }
                    MSG_DISMISS -> {
                        dismissInternal(message.obj as Popup)
                    }
                    MSG_SWITCH -> {
                        // Each disable adds one and each enable removes one, so calls must be
                        // paired. Example: after two postSwitch(false) calls, one postSwitch(true)
                        // leaves 1, and only the second brings the count to 0 and shows the head
                        // of the queue. An obj that is not a Boolean counts as enable.
                        val enable = message.obj as? Boolean ?: true
                        if (enable) enableCount-- else enableCount++
                        if (enableCount == 0) {
                            showNextPending()
                        }
                        Logger.debug("popup", "PopupManager switch enable : $enable, mEnableCount: $enableCount")
                    }
                }
                false
            }
        }
        }

    }

    /**
     * All posting goes through this getter, which creates internalHandler on first use unless the
     * call is redirected.
     */
    private val internalHandlerExt: Handler
        get() {
            val arr = arrayOf<Any>()
            val runtimeDirectorV = runtimeDirector
            if (runtimeDirectorV?.isRedirect("-77d7ddfa", 0) == true) {
                return runtimeDirectorV.invocationDispatch("-77d7ddfa", 0, this, *arr) as Handler
            }
            return internalHandler
        }

    /**
     * 发送关闭弹窗消息
     */
    @JvmStatic
    fun postDismiss(popup: Popup) {
        val arr = arrayOf<Any>(popup)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 2) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 2, null, *arr)
            return
        }
        // This only posts the request; the popup is closed later on the main looper.
        val message = internalHandlerExt.obtainMessage(MSG_DISMISS)
        message.obj = popup
        internalHandlerExt.sendMessage(message)
    }

    /**
     * 发送显示弹窗消息
     */
    @JvmStatic
    fun postShow(popup: Popup) {
        val arr = arrayOf<Any>(popup)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 1) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 1, null, *arr)
            return
        }
        val message = internalHandlerExt.obtainMessage(MSG_SHOW)
        message.obj = popup
        internalHandlerExt.sendMessage(message)
    }

    /**
     * 开关弹窗显示
     * @param enable true 表示打开弹窗显示开关
     * false 表示关闭弹窗显示开关， enable 和 disable 需要成对出现
     */
    @JvmStatic
    fun postSwitch(enable: Boolean) {
        val arr = arrayOf<Any>(enable)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 3) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 3, null, *arr)
            return
        }
        val message = internalHandlerExt.obtainMessage(MSG_SWITCH)
        message.obj = enable
        internalHandlerExt.sendMessage(message)
    }

    /**
     * 弹窗 Dialog detach 回调，清除当前显示弹窗的信息
     */
    fun onPopupDetached(popup: Popup) {
        val arr = arrayOf<Any>(popup)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 6) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 6, this, *arr)
            return
        }
        // Only the current popup is cleared here. Unlike dismissInternal, this does not pull the
        // next pending popup.
        if (showingPopup == popup) {
            Logger.debug("cleanInfo when window detach $popup")
            popupTags.remove(popup.tag)
            showingPopup = null
        }
    }

    /**
     * 关闭当前弹窗并清空等待队列
     */
    fun reset() {
        val arr = arrayOf<Any>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 8) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 8, this, *arr)
            return
        }
        // dismissPopup runs while showingPopup still points at the popup, so it closes the real
        // dialog instead of posting another dismiss. Unlike the handler-driven changes, reset runs
        // on the caller's thread.
        showingPopup?.dismissPopup()
        showingPopup = null
        pendingPopups.clear()
        popupTags.clear()
    }

    /**
     * 关闭对应弹窗
     */
    private fun dismissInternal(popup: Popup) {
        val arr = arrayOf<Any?>(popup)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 5) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 5, this, *arr)
        } else {
            Logger.debug("dismiss popup $popup")
            // A popup that is not on screen is only removed from the queue, and its tag is
            // released only if it was actually queued. Example: dismissing a popup that was
            // dropped as a duplicate leaves the tag of the popup that still holds it in place.
            if (showingPopup != popup) {
                if (pendingPopups.removeAll { it.popup == popup }) popupTags.remove(popup.tag)
                return
            }
            popupTags.remove(popup.tag)
            // This must come before showingPopup is cleared, so that dismissPopup sees this popup
            // as current and closes the dialog itself.
            popup.dismissPopup()
            showingPopup = null

            // 这里弹窗 Dismiss 后需要 check 是否需要显示弹窗
            showNextPending()
        }
    }

    fun getShowingPopup(): Popup? {
        val arr = arrayOf<Any?>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 10) == true) {
            return runtimeDirectorV.invocationDispatch("-77d7ddfa", 10, this, *arr) as Popup?
        }
        return showingPopup
    }

    fun isShowingPopup(popup: Popup): Boolean {
        val arr = arrayOf<Any>(popup)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 9) == true) {
            return runtimeDirectorV.invocationDispatch("-77d7ddfa", 9, this, *arr) as Boolean
        }
        return showingPopup == popup
    }

    /**
     * 无显示中的弹窗时，从等待队列取出优先级最高的弹窗显示
     */
    fun showNextPending() {
        val arr = arrayOf<Any?>()
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 7) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 7, this, *arr)
            return
        }
        // This does not check enableCount. Its callers, the switch count reaching zero and
        // dismissal of the current popup, decide when it runs.
        if (showingPopup != null) {
            Logger.debug("There are exist showing popup")
            return
        }
        Logger.debug("show pending popup ")
        if (pendingPopups.isEmpty()) {
            Logger.debug("pending list is empty")
            return
        }
        val data = pendingPopups.poll()
        if (data != null) {
            Logger.debug("Show the max priority ONE in the pending list, priority : ${data.popup.getPriority()} ${data.enqueueTime}, $data")
            // The popup is recorded as showing before showPopup is called, so the popup's
            // isShowingPopup check passes and it displays itself.
            showingPopup = data.popup
            data.popup.showPopup()
        }
    }

    /**
     * 弹窗管理被禁用且优先级低于 PRIORITY_URGENT 时进入队列；无弹窗显示时显示当前弹窗；否则进入队列排队
     */
    private fun showInternal(popup: Popup) {
        val arr = arrayOf<Any>(popup)
        val runtimeDirectorV = runtimeDirector
        if (runtimeDirectorV?.isRedirect("-77d7ddfa", 4) == true) {
            runtimeDirectorV.invocationDispatch("-77d7ddfa", 4, this, *arr)
            return
        }
        Logger.debug("showPopupInternal priority : " + popup.getPriority())
        // While disabled, any popup below PRIORITY_URGENT waits. An urgent popup falls through and
        // either shows at once or queues behind the current one.
        if (enableCount != 0 && popup.getPriority() < PRIORITY_URGENT) {
            Logger.debug("PopupManager is disable! add popup to pending list")
            pendingPopups.add(EnqueuePopData(popup, SystemClock.elapsedRealtimeNanos()))
            return
        }
        if (showingPopup == null) {
            Logger.debug("There is no popup displaying, show the popup $popup")
            showingPopup = popup
            popup.showPopup()
        } else {
            // When another popup is on screen, this one is queued even if it outranks the current
            // one; nothing is pre-empted.
            pendingPopups.add(EnqueuePopData(popup, SystemClock.elapsedRealtimeNanos()))
        }
    }

}
