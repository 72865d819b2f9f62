/*
 * Notice module contract for showing and closing announcements, pop images and pop notices.
 * Results come back through callbacks, returned Strings or registered listeners.
 * IOnAnnouncementEvent listeners are added and removed through the paired register calls.
 * IAnnouncementHandler receives event logs as a nullable String.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback
import java.util.HashMap

interface INoticeModule : IComboModuleInterfaceRoot, IGameLifecycle {

    object InvokeName {
        const val SET_NOTICE_URL = "set_notice_url"
        const val SHOW_NOTICE = "show_notice"
        const val CLOSE_NOTICE = "close_notice"
        const val SHOW_POP_IMAGE = "show_pop_image"
        const val SHOW_POP_NOTICE = "show_pop_notice"
        const val START_SERVICE = "start_service"
        const val ENTER_GAME = "enter_game"
    }

    fun setNoticeUrl(url: String?)

    fun showNotice(isAnnouncement: Boolean, callback: IInvokeCallback)

    fun closeNotice(params: String?)

    fun showPopImage(params: String?): String

    /**
     * Takes the same input as showPopImage but returns no String.
     */
    fun showPopImageWithoutReturn(params: String?)

    fun showPopNotice(): String

    /**
     * Unlike showNotice, this passes explicit params and reports through a handler rather than an
     * IInvokeCallback.
     */
    fun showAnnouncementWithSpecificParams(
        isAnnouncement: Boolean,
        param: HashMap<String, String>,
        handler: IAnnouncementHandler
    )

    fun registerOnAnnouncementEvent(onAnnouncementEvent: IOnAnnouncementEvent)

    fun unregisterOnAnnouncementEvent(onAnnouncementEvent: IOnAnnouncementEvent)

    interface IOnAnnouncementEvent {
        fun onShow()
        fun onClose()
    }

    interface IAnnouncementHandler {

        fun onEvent(logs: String?)
    }
}
