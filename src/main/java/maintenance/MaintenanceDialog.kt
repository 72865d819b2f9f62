/*
 * Shows a blocking maintenance popup. checkAndShow fetches maintenance info and shows the server's
 * title and content, plus start and end times when both are positive. Missing info, an empty title
 * or content, or a request failure fall back to showDialog's localized default text. Both popups
 * can't be cancelled and run onConfirm when confirmed. The request is disposed when the activity
 * is destroyed.
 */
package maintenance

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import app.h5log.EmptyReportHookF
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroy
import app.popup.PriorityPopup
import app.util4.EventBus
import app.util4.AppUtils
import app.util4.AppUtils.formatDateTime
import network.RetrofitClient

object MaintenanceDialog {
    fun showDialog(activity: AppCompatActivity, onConfirm: () -> Unit) {
        PriorityPopup(activity, 1000 * 40).apply {
            title = LocaleManager.getText("title_default_maintenance",LocaleManager.getText("default_title_default_maintenance"))
            message = (LocaleManager.getText("content_default_maintenance",LocaleManager.getText("default_content_default_maintenance")))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            confirmText = LocaleManager.getText("maintenance_dialog_confirm_text")
            tag = "app_maintenance"
            this.onConfirm = {
                onConfirm.invoke()
            }
            show()
        }
    }

    fun checkAndShow(activity: AppCompatActivity, onConfirm: () -> Unit) {
        // The event is posted before the request starts, whatever the request's outcome.
        EventBus.post(EmptyReportHookF())
        AppUtils.applySchedulers(RetrofitClient.getOrCreate(AppMaintenanceApi::class.java).fetchMaintenance())
            .subscribe({
                val maintenanceInfo=it.data?.info
                val title=maintenanceInfo?.title
                val content=maintenanceInfo?.content
                // Any one of these three being missing or empty switches to the default popup.
                if (maintenanceInfo==null||title.isNullOrEmpty()||content.isNullOrEmpty()) {
                    showDialog(activity, onConfirm)
                } else {
                    PriorityPopup(activity, 1000 * 40).apply {
                        this.title = maintenanceInfo.title ?: ""
                        // Both times must be positive, or only the content is shown. The server
                        // values are multiplied by 1000 before formatting, e.g. 1,000 becomes
                        // 1,000,000 ms.
                        message = (if (maintenanceInfo.start_time > 0 && maintenanceInfo.end_time > 0) {
                            val startTime = (maintenanceInfo.start_time * 1000).formatDateTime()
                            val endTime = (maintenanceInfo.end_time * 1000).formatDateTime()
                            (maintenanceInfo.content ?: "") + "\n" +
                                LocaleManager.getText("maintain_alert_date_content_prefix") + "\n" +
                                startTime + "\n" + endTime
                        } else maintenanceInfo.content ?: "")
                        // Start gravity aligns the multi-line content and date lines to the
                        // leading edge.
                        messageGravity = Gravity.START
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                        confirmText = LocaleManager.getText("maintenance_dialog_confirm_text")
                        tag = "app_maintenance"
                        this.onConfirm = {
                            onConfirm.invoke()
                        }
                        show()
                    }
                }
            }, {
                // On any request error the user still gets a blocking popup, with the default
                // text.
                showDialog(activity, onConfirm)
            }).disposeOnDestroy(activity)
    }
}
