/*
 * Non-cancelable dialog that asks the user to turn on notifications. The close button stores the
 * closing time in shared preferences and dismisses the dialog. The open button launches the
 * notification settings and leaves the dialog showing. The custom font is applied once the dialog
 * is attached to its window, after onCreate has set the content.
 */
package consume

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import app.util4.FontUtil
import app.util4.putLong
import app.util4.AppUtils.setSafeClickListener
import app.util4.AppUtils.startNotificationSettings
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.utils.SPUtils

class NoticeDialog2(private val activity: AppCompatActivity) : AppCompatDialog(activity) {
    companion object {
        private const val KEY_LAST_TIME_CLOSE = "key_last_time_close"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.decorView?.run {
            FontUtil.applyCustomFont(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notification_notice)
        window?.run {
            // A transparent window background leaves the layout's own drawing as the only visible
            // backdrop.
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Back press cannot close the dialog, so the close button is the only way out.
        setCancelable(false)
        //关闭按钮
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)!!
        setSafeClickListener(btnCloseDialog) {
            // The value stored is epoch milliseconds under KEY_LAST_TIME_CLOSE.
            SPUtils.getSharedPreferences().putLong(KEY_LAST_TIME_CLOSE, System.currentTimeMillis())
            dismiss()
        }
        //打开通知，跳转设置页面
        val openTextView = findViewById<TextView>(R.id.btnOpenNotification)!!
        setSafeClickListener(openTextView) {
            startNotificationSettings(activity)
        }
    }
}
