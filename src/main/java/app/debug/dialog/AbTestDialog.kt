/*
 * Debug dialog that lets a tester pick an A/B experiment id from the runtime config and shows what
 * AbTestManager returns for it. Tapping the id label opens a single-choice list. The chosen index
 * picks the id, which is displayed, used to filter the async lookup, and written with the result
 * fields into the result label.
 */
package app.debug.dialog

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.abtest2.AbTestManager
import app.dialog2.BlurBackgroundDialog
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util4.AppUtils.dp2px
import app.util.setSafeClickListener
import app.util4.AppUtils.showSingleChoiceDialog
import com.landaRen.cloudgames.ys.R

class AbTestDialog(private val activity: Activity) : BlurBackgroundDialog(activity) {

    fun getActivity(): Activity {
        return activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_abtest_select_experiment)

        // Ids keep the config's experiment order, so the index returned by the choice list maps
        // straight back to an id in this list.
        val expIds = mutableListOf<String>()
        for (e in RuntimeConfigLoader.instance.abtest.experiments) {
            expIds.add(e.id)
        }

        findViewById<TextView>(R.id.tv_id)!!.setSafeClickListener {
            showSingleChoiceDialog(getActivity(), expIds.toTypedArray()) { i ->
                findViewById<TextView>(R.id.tv_id)!!.text = "实验id: ${expIds[i]}"
                AbTestManager.getExperimentAsync(
                    { expBean ->
                        // Only the selected experiment is accepted; anything else is reported as not found
                        if (expBean.releaseId == expIds[i].toInt()) {
                            true
                        } else {
                            findViewById<TextView>(R.id.tv_result)!!.text = "实验结果：未找到此实验"
                            Logger.debug("AbTestResultCallback: 未找到此实验")
                            false
                        }
                    },
                    {
                        // Every field is read through safe calls, so a null result prints "null"
                        // for each value instead of throwing.
                        val result = "code = ${it?.code?.value}, " +
                                "isInExperiment = ${it?.code?.isInExperiment}, " +
                                "config_id = ${it?.expId}, " +
                                "period_id = ${it?.periodId}, " +
                                "version = ${it?.version}, " +
                                "configMap = ${it?.configMap}"
                        Logger.debug("AbTestResultCallback: $result")
                        findViewById<TextView>(R.id.tv_result)!!.text = "实验结果：$result"
                    }
                )
            }?.create()?.run {
                // The choice dialog gets the same window type as this dialog so that it can appear
                // on top of it.
                if (Build.VERSION.SDK_INT < 26) {
                    window?.attributes?.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                } else {
                    window?.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                show()
            }
        }

        findViewById<Button>(R.id.btn_close)!!.setSafeClickListener {
            dismiss()
        }

        window?.setBackgroundDrawable(null)
        window?.setLayout(dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)

        // Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT.
        // Setting it in onCreate takes effect because show() adds the window only after onCreate
        // returns.
        if (Build.VERSION.SDK_INT < 26) {
            window?.attributes?.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            window?.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
    }

}
