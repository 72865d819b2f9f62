/*
 * Shows a modal warning that a payment goes over an amount and lets the user either continue or
 * cancel through the supplied callbacks. onCreate fills in the amount text, shows or hides the
 * don't-show-today row according to displayDontShowAgain, and wires the close and continue
 * buttons. Each button calls saveDontShowToday first, then its callback, then dismiss, so the mute
 * record is written before the caller reacts. The mute record is kept in shared preferences under
 * sp_dont_show_again_today and keyed by day index.
 */
package app.pay2

import app.util4.putString
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import app.h5log.LoginManager2
import app.language.LocaleManager
import app.util4.AppUtils
import app.util4.FontUtil
import com.landaren.zennorio.commonlib.utils.SPUtils
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import pay2.R

class PayNoticeDialog(
    activity: AppCompatActivity,
    private val displayDontShowAgain: Boolean = false,
    private val noticeAmount: Int = 0,
    private val continuePay: () -> Unit = {},
    private val cancelPay: () -> Unit = {}
) : AppCompatDialog(activity) {

    // Marks the current user as muted for today, but only when the checkbox is ticked; when it is
    // unticked, nothing is written.
    private fun saveDontShowToday() {
        with(findViewById<CheckBox>(R.id.cbDontNoticeToday)!!) {
            if (isChecked) {
                // Counts whole days since the epoch using integer division, so 90,000,000 ms gives
                // day 1 (a day is 86,400,000 ms), and the key changes at UTC midnight.
                val cur = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1)
                // Stored as a JSON object: day index -> array of user ids that muted the notice that day
                val s = SPUtils.getSharedPreferences().getString("sp_dont_show_again_today", "") ?: ""
                try {
                    // JSONObject throws on the empty default, and getJSONArray throws when today
                    // has no entry yet, so both cases go to the catch block.
                    val jv = JSONObject(s)
                    val uIds = jv.getJSONArray(cur.toString())
                    val curUserId = LoginManager2.getUserId()
                    // Adds the id only if it is not already in the list, so repeated saves on the
                    // same day keep one entry per user.
                    if ((0 until uIds.length()).indexOfFirst { uIds.get(it) == curUserId } < 0) {
                        uIds.put(LoginManager2.getUserId())
                    }
                    jv.put(cur.toString(), uIds)
                    SPUtils.getSharedPreferences().putString("sp_dont_show_again_today",jv.toString())
                } catch (e: Exception) {
                    // Builds a new object holding only today's key, so entries for earlier days
                    // are dropped on this path.
                    val jv = JSONObject()
                    val uIds = JSONArray()
                    uIds.put(LoginManager2.getUserId())
                    jv.put(cur.toString(), uIds)
                    SPUtils.getSharedPreferences().putString("sp_dont_show_again_today",jv.toString())
                }

            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applies the custom font to the whole dialog view tree, starting from the decor view.
        window?.decorView?.let {
            FontUtil.applyCustomFont(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_notice)
        with(findViewById<TextView>(R.id.tvPayBeyondAmount)!!) {
            text = LocaleManager.format("pay_over_notice_amount", noticeAmount)
        }

        if (displayDontShowAgain) {
            with(findViewById<TextView>(R.id.tvDontNoticeToday)!!) {
                AppUtils.show(this)
            }
            with(findViewById<CheckBox>(R.id.cbDontNoticeToday)!!) {
                AppUtils.show(this)
            }
        } else {
            with(findViewById<TextView>(R.id.tvDontNoticeToday)!!) {
                AppUtils.setGone(this)
            }
            with(findViewById<CheckBox>(R.id.cbDontNoticeToday)!!) {
                AppUtils.setGone(this)
            }
        }

        with(findViewById<ImageView>(R.id.btnCloseDialog)!!) {
            AppUtils.setSafeClickListener(this) {
                // Closing counts as cancelling, but the mute choice is still saved before
                // cancelPay runs.
                saveDontShowToday()
                cancelPay()
                dismiss()

            }
        }

        with(findViewById<TextView>(R.id.tvDontNoticeToday)!!) {
            AppUtils.setSafeClickListener(this) {
                // Tapping the label toggles the checkbox through performClick, so the label works
                // as part of the checkbox.
                this@PayNoticeDialog.findViewById<CheckBox>(R.id.cbDontNoticeToday)!!.performClick()
            }
        }

        with(findViewById<TextView>(R.id.btnContinuePay)!!) {
            AppUtils.setSafeClickListener(this) {
                saveDontShowToday()
                continuePay()
                dismiss()
            }
        }
    }
}
