/*
 * Renders one HTTP log entry as a 50dp row with a 5dp bottom gap. The title line holds host,
 * request type and time, the path sits below it, and a type icon sits beside them. Failed requests
 * append the response code to the path and turn both lines red. Tapping posts the last bound entry
 * to LogEventBus, addressed to HttpLogDetailPage.
 */
package app.devtools.ui

import adapter.Bindable
import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.landaren.wolf.base.entities.WolfHttpLogInfo
import common.LogEventBus
import common.ViewUtils
import databinding.HttpLogItemBinding
import page.HttpLogDetailPage
import util.TimeFormatUtils
import wolf.R

class HttpLogItemView(context: Context) : RelativeLayout(context), Bindable<WolfHttpLogInfo> {
    val binding: HttpLogItemBinding
    /**
     * This is assigned in bind and read by the click handler, so bind must run before the row can
     * be tapped.
     */
    lateinit var mLogInfo: WolfHttpLogInfo

    override fun bind(logInfo: WolfHttpLogInfo, i: Int) {
        mLogInfo = logInfo
        this.binding.tvTitle.text = "${logInfo.host}    ${logInfo.requestType}    ${TimeFormatUtils.formatTime(logInfo.time)} "
        binding.ivType.setImageDrawable(ViewUtils.getDrawable(this.context, if (logInfo.responseContentType == "gson") R.drawable.wolf_icon_type_json else R.drawable.wolf_icon_type_json))
        // Both branches set the path text and both colors, so rebinding a row that showed a
        // failure to a successful entry restores black.
        if (logInfo.isSuccessRequest) {
            binding.tvPath.text = logInfo.path
            binding.tvPath.setTextColor(ViewUtils.getColor(this.context, R.color.wolf_black))
            binding.tvTitle.setTextColor(ViewUtils.getColor(this.context, R.color.wolf_black))
        } else {
            // For example, path /api/user with code 500 shows "/api/user 500".
            binding.tvPath.text = "${logInfo.path} ${logInfo.responseCode}"
            binding.tvPath.setTextColor(ViewUtils.getColor(this.context, R.color.wolf_error_red))
            binding.tvTitle.setTextColor(ViewUtils.getColor(this.context, R.color.wolf_error_red))
        }
    }

    /**
     * Kotlin runs this init block during construction even though it sits below bind, so binding
     * is inflated before any bind call.
     */
    init {
        binding = HttpLogItemBinding.inflate(LayoutInflater.from(context), this)
        val layoutParams = LayoutParams(-1, ViewUtils.dp2px(50.0f))
        layoutParams.bottomMargin = ViewUtils.dp2px(5.0f)
        setLayoutParams(layoutParams)
        ViewUtils.setOnClick(this) { LogEventBus.post(HttpLogDetailPage::class.java, mLogInfo) }
    }
}
