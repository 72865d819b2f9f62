/*
 * Fixed-width dialog that hosts a WLDeviceSelectView. The view's selection is passed unchanged to
 * the caller's callback, and the dialog then closes itself.
 */
package app.debug.dialog

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import app.util4.AppUtils.dp2px
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.debug.view.WLDeviceSelectView

class WlDeviceSelectDialog(
    activity: Activity,
    private val callback: (ip: String, type: Int, cf: String, gamePath: String, wlEnv: String, gameId: String, cgVersionId: Int) -> Unit
) : AppCompatDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wl_select_device)
        findViewById<WLDeviceSelectView>(R.id.wl_select_view)!!.setSelectCallback { ip, type, cf, gamePath, wlEnv, gameId, cgVersionId ->
            callback(ip, type, cf, gamePath, wlEnv, gameId, cgVersionId)
            // Dismissal comes after the callback, so the callback runs while this dialog is still
            // showing.
            dismiss()
        }
        window?.setBackgroundDrawable(null)
        window?.setLayout(dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)

        // Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT,
        // and either overlay type needs the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT < 26) {
            window?.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            window?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
    }
}
