/*
 * Shows a dialog that cannot be cancelled, with a title and two queue lengths. Both lengths use
 * one HTML format string and differ only in highlight colour and source QueueInfo. The buy and
 * close buttons each dismiss the dialog, then run their callback.
 */
package pay.dialog

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import base.BaseDialog
import res.Strings
import text.HtmlUtils
import androidx.core.content.ContextCompat
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.interfaces.pay.http.entity.QueueInfo
import databinding.QueueDialogBinding
import ui.R

class QueueDialog(
    private val activity: Activity,
    private val watchQueueInfo: QueueInfo,
    private val defaultQueueInfo: QueueInfo,
    private val title: String,
    private val onBtnClick: () -> Unit,
    private val onCloseClick: () -> Unit
) : BaseDialog(activity) {

    private lateinit var binding: QueueDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QueueDialogBinding.inflate(layoutInflater, window?.decorView as? ViewGroup?, false)
        setContentView(binding.root)

        // Back presses and outside taps do nothing, so the dialog closes only through the two
        // buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.tvTitle.text = title
        // The format arguments are the number 16, the colour as hex, then the queue length, and
        // the result is rendered as HTML.
        binding.tvQueueWatch.text = HtmlUtils.toHtml(
            Strings.format(
                "payment_queue_length_text",
                16,
                ContextCompat.getColor(
                    context,
                    R.color.text_pop_queue_number_highlight
                ).colorToHex(),
                watchQueueInfo.queueLen
            )
        )
        binding.tvQueueDefault.text = HtmlUtils.toHtml(
            Strings.format(
                "payment_queue_length_text",
                16,
                ContextCompat.getColor(
                    context,
                    R.color.text_pop_queue_number_default
                ).colorToHex(),
                defaultQueueInfo.queueLen
            )
        )
        // Dismissing before the callback means the callback runs with the dialog already closing.
        binding.btnClose.setDebouncedClick {
            dismiss()
            onCloseClick()
        }
        binding.tvBtnBuy.setDebouncedClick {
            dismiss()
            onBtnClick()
        }
    }
}
