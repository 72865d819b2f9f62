/*
 * Renders one exception log entry as a 50dp row with a 5dp bottom gap. The row shows the
 * exception's short class name with its formatted time, plus the message when there is one.
 * Tapping the row posts the most recently bound entry to LogEventBus, addressed to
 * ExceptionDetailPage.
 */
package app.devtools.ui

import adapter.Bindable
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.landaren.wolf.base.entities.WolfExceptionInfo
import common.LogEventBus
import common.ViewUtils
import databinding.ExceptionLogItemBinding
import page.ExceptionDetailPage
import util.TimeFormatUtils
import wolf.R

class ExceptionLogItemView(context: Context) : RelativeLayout(context), Bindable<WolfExceptionInfo> {
    val binding: ExceptionLogItemBinding
    /**
     * This must be set by bind before the row is tapped, since the click handler reads it.
     */
    lateinit var mLogInfo: WolfExceptionInfo


    init {
        binding = ExceptionLogItemBinding.inflate(LayoutInflater.from(context), this)

        val layoutParams = LayoutParams(-1, ViewUtils.dp2px(50.0f))
        layoutParams.bottomMargin = ViewUtils.dp2px(5.0f)
        setLayoutParams(layoutParams)
        ViewUtils.setOnClick(this) { LogEventBus.post(ExceptionDetailPage::class.java, mLogInfo) }
    }

    override fun bind(info: WolfExceptionInfo, i: Int) {
        mLogInfo = info
        this.binding.ivIcon.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.wolf_icon_exception))
        // Simple class name after the last package separator
        val simpleName = info.exceptionName.substring(info.exceptionName.lastIndexOf('.') + 1, info.exceptionName.length)
        this.binding.tvTitle.text = "$simpleName  ${TimeFormatUtils.formatTime(info.time)}"
        // An empty message sets the line to GONE so it takes no space; a later non-empty bind
        // makes it visible again.
        if (info.simpleMessage.length > 0) {
            this.binding.tvMessage.setVisibility(View.VISIBLE)
            this.binding.tvMessage.text = info.simpleMessage
        } else {
            this.binding.tvMessage.setVisibility(View.GONE)
        }
    }
}
