package dialog

import android.app.Activity
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.util4.AppUtils
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.NotificationMsg

/**
 * Shows one reward notification in the game: its title line, and what went over the limit when
 * some of it did not fit.
 */
class NotificationDialog(activity: Activity, notification: Notification) : MessageRemarkDialog(activity) {

    init {
        val msg = try {
            AppUtils.getGson().fromJson(notification.msg, NotificationMsg::class.java)
        } catch (e: Exception) {
            null
        }
        message = msg?.funcMsg() ?: notification.msg
        remark = msg?.overMsg(activity, 12) ?: ""
        confirmText = LocaleManager.getText("common_i_know")
        cancelVisible = false
    }
}
