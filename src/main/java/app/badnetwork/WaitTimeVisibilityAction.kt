/*
 * Switches the enqueue dialog's wait-time area between a single default text view and a
 * title-plus-content pair, so exactly one of the two is visible after each call. For the estimate,
 * the content text is rebuilt on every call from info.waitingTimeStr. Because info is fixed at
 * construction, a changed estimate needs a new action instance.
 */
package app.badnetwork

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.language.LocaleManager
import app.util4.AppUtils.appendMultiSpan
import app.util.setGone
import app.util.show
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.bean.DispatchQueueInfo

class WaitTimeVisibilityAction(
    private val enqueueDialog: EnqueueTask.EnqueueDialog,
    private val info: DispatchQueueInfo
) : (Boolean) -> Unit {
    // true 时显示默认文案，false 时显示预计等待时间
    override fun invoke(isWaitTimeVisible: Boolean) {
        // The views are looked up again on every call; none are cached in this class.
        if (isWaitTimeVisible) {
            enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeDefault).show()
            enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeTitle).setGone()
            enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeContent).setGone()
        } else {
            enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeDefault).setGone()
            enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeTitle).show()
            enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeContent).show()
            // The localized minutes label is appended after a leading space with a gray_gray02
            // ForegroundColorSpan, so the number keeps the view's own color.
            SpannableStringBuilder(info.waitingTimeStr).apply {
                appendMultiSpan(
                    this,
                    " ${LocaleManager.getText("enqueue_estimated_time_min")}",
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            enqueueDialog.context,
                            R.color.gray_gray02
                        )
                    )
                )
            }.also {
                // The text is set only after the content view has been made visible in this same
                // branch.
                enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeContent).text = it
            }
        }
    }
}
