/*
 * Shows a full-screen notice with a pending payment amount and two buttons: continue runs
 * continuePay and cancel runs cancelPay, and each then dismisses the dialog. When showDontNotice
 * is set, the user can tick a checkbox, and either button first calls recordDontShowAgain. That
 * method adds the current user id to a JSON map kept in shared preferences. The map's key is
 * today's day number.
 */
package pay.dialog

import app.util4.putString
import android.os.Bundle
import android.view.ViewGroup
import res.Strings
import tools.ImmersiveUtils
import user.UserStore
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.commonlib.utils.showView
import databinding.PayNoticeBinding
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class PayNoticeDialog constructor(
    activity: AppCompatActivity,
    private val showDontNotice: Boolean = false,
    private val pendingAmount: Int = 0,
    private val continuePay: () -> Unit = DefaultContinueAction,
    private val cancelPay: () -> Unit = DefaultCancelAction
) :
    AppCompatDialog(activity) {

    /**
     * Assigned in onCreate, so recordDontShowAgain and the click handlers rely on onCreate having
     * run first.
     */
    private lateinit var binding: PayNoticeBinding

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.let {
            it.decorView?.let { decorView ->
                ImmersiveUtils.fullScreen(decorView)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the decor view as parent with attachToRoot false lets the root's layout params
        // resolve; setContentView then attaches it.
        binding = PayNoticeBinding.inflate(layoutInflater, window?.decorView as? ViewGroup?, false)
        setContentView(binding.root)
        binding.tvAmount.text = Strings.format("pay_over_notice_amount", pendingAmount)
        // The label and checkbox are toggled together, so the checkbox stays unchecked and
        // recordDontShowAgain writes nothing when showDontNotice is false.
        if (showDontNotice) {
            binding.tvDontNoticeToday.showView()
            binding.cbDontNoticeToday.showView()
        } else {
            binding.tvDontNoticeToday.hideView()
            binding.cbDontNoticeToday.hideView()
        }
        // The choice is recorded before the callback runs, and the dialog is dismissed last.
        binding.btnCloseDialog.setDebouncedClick {
            recordDontShowAgain()
            cancelPay()
            dismiss()
        }

        binding.tvDontNoticeToday.setDebouncedClick {
            // Tapping the label toggles the checkbox as if it were tapped directly.
            binding.cbDontNoticeToday.performClick()
        }

        binding.btnContinuePay.setDebouncedClick {
            recordDontShowAgain()
            continuePay()
            dismiss()
        }
    }

    // 处理"今日不在通知" 逻辑
    private fun recordDontShowAgain() {
        if (binding.cbDontNoticeToday.isChecked) {
            val currentTimeStamp = System.currentTimeMillis()
            // Whole days since the epoch, using integer division by 86,400,000 ms; for example,
            // 200,000,000 ms gives day 2.
            val currentTimeWithoutHours = currentTimeStamp / TimeUnit.DAYS.toMillis(1)
            val dontShowAgainMapStr = SPUtils.getSharedPreferences().getString("sp_dont_show_again_today", "")
            try {
                // An empty or malformed stored string throws here and falls to the catch branch.
                val dontShowAgainMap = JSONObject(dontShowAgainMapStr ?: "")
                // If today's key is missing, this throws too; the catch then writes a new map
                // holding only today's entry, so entries for earlier days are dropped.
                val sameDayJsonArr = dontShowAgainMap.getJSONArray(currentTimeWithoutHours.toString())
                val currentUserId = UserStore.currentUserId()
                val existedInArr = (0 until sameDayJsonArr.length()).any {
                    sameDayJsonArr.get(it) == currentUserId
                }
                if (!existedInArr) {
                    // tempArr is the same array object, so put changes it in place; storing it
                    // under the same key again keeps the map consistent.
                    val tempArr = sameDayJsonArr
                    tempArr.put(UserStore.currentUserId())
                    dontShowAgainMap.put(currentTimeWithoutHours.toString(), tempArr)
                }
                // The map is written back even when the user id was already present.
                SPUtils.getSharedPreferences().putString("sp_dont_show_again_today", dontShowAgainMap.toString())
            } catch (e: Exception) {
                val dontShowAgainMap = JSONObject()
                val sameDayJsonArr = JSONArray()
                sameDayJsonArr.put(UserStore.currentUserId())
                dontShowAgainMap.put(currentTimeWithoutHours.toString(), sameDayJsonArr)
                SPUtils.getSharedPreferences().putString("sp_dont_show_again_today", dontShowAgainMap.toString())
            }
        }
    }

    /**
     * These no-op objects serve as the default callbacks, so a caller can pass only the action it
     * needs.
     */
    private object DefaultContinueAction : () -> Unit {
        override fun invoke() {}
    }

    private object DefaultCancelAction : () -> Unit {
        override fun invoke() {}
    }

}
