/*
 * Shows a fixed-width, non-cancelable dialog that compares a network test result in a
 * DispatchNetworkInfo against its minimum and recommended requirements. It passes the user's
 * choice to one of three caller-supplied callbacks. onCreate fills in the layout and wires the
 * handlers, then calls render to show or hide the close icon. Each redirect-checked member first
 * asks the RuntimeDirector in m__m; if it reports a redirect, the call is handed to it and the
 * local body is skipped. suggestion and showSwitchArea are read inside onCreate, so set them
 * before showing.
 */
package app.badnetwork

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.BaseDialog
import app.language.LocaleManager
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.util4.AppUtils
import app.util4.ViewDisplayUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.bean.DispatchNetworkInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlinx.android.synthetic.main.dialog_bad_network.*

class BadNetworkDialog(
        activity: AppCompatActivity,
        private val info: DispatchNetworkInfo,
        private val onConfirmed: () -> Unit = {},
        private val onCanceled: () -> Unit = {},
        private val onClosed: () -> Unit = {},
) : BaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        val director = m__m
        if (director != null && director.isRedirect("-6024721d", 2)) {
            director.invocationDispatch("-6024721d", 2, this, savedInstanceState)
            return
        }

        setContentView(R.layout.dialog_bad_network)

        super.onCreate(savedInstanceState)

        // Fixes the dialog width at 352dp, converted to pixels for the current screen density.
        widthPx = AppUtils.dp2px(352)

        title = LocaleManager.getText("zennorio_title_bad_network")

        // With cancel disabled, back presses do not dismiss the dialog, so it leaves only through
        // the cancel, confirm or close handlers below.
        setCancelable(false)

        // Each handler calls the matching constructor callback first and then dismisses. A
        // callback that opens another dialog therefore runs while this one is still showing.
        onCancel = onCancel@{
            val cancelDirector = m__m
            if (cancelDirector != null && cancelDirector.isRedirect("25a492e9", 0)) {
                cancelDirector.invocationDispatch("25a492e9", 0, this@BadNetworkDialog, *EmptyArgs.EMPTY)
                return@onCancel
            }
            onCanceled()
            this@BadNetworkDialog.dismiss()
        }

        onConfirm = onConfirm@{
            val confirmDirector = m__m
            if (confirmDirector != null && confirmDirector.isRedirect("25a492ea", 0)) {
                confirmDirector.invocationDispatch("25a492ea", 0, this@BadNetworkDialog, *EmptyArgs.EMPTY)
                return@onConfirm
            }
            onConfirmed()
            this@BadNetworkDialog.dismiss()
        }

        onClose = onClose@{
            val closeDirector = m__m
            if (closeDirector != null && closeDirector.isRedirect("25a492eb", 0)) {
                closeDirector.invocationDispatch("25a492eb", 0, this@BadNetworkDialog, *EmptyArgs.EMPTY)
                return@onClose
            }
            onClosed()
            this@BadNetworkDialog.dismiss()
        }


        // 当前速度
        if (info.node_info.bandwidth_KBps < info.min_requirement.bandwidth_KBps) {
            // Speed is flagged only when strictly below the minimum, so a speed equal to the
            // minimum shows in the normal grey.
            this.mTvTestNetworkSpeed.setTextColor(ViewDisplayUtils.getColor(this.context, R.color.function_error))
        } else {
            this.mTvTestNetworkSpeed.setTextColor(ViewDisplayUtils.getColor(this.context, R.color.gray_gray03))
        }
        this.mTvTestNetworkSpeed.text = formatBandwidth(info.node_info.bandwidth_KBps)

        // 当前时延
        if (info.node_info.ping_result > info.min_requirement.ping_result) {
            // Latency works the other way round: higher is worse, so it is flagged only when
            // strictly above the minimum ping.
            this.mTvTestLatency.setTextColor(ViewDisplayUtils.getColor(this.context, R.color.function_error))
        } else {
            this.mTvTestLatency.setTextColor(ViewDisplayUtils.getColor(this.context, R.color.gray_gray03))
        }
        this.mTvTestLatency.text = "${info.node_info.ping_result}ms"

        // 最低要求速度
        this.mTvMinRequireSpeed.text = ">${formatBandwidth(info.min_requirement.bandwidth_KBps)}"

        // 最低要求时延
        this.mTvMinRequireLatency.text = "<${info.min_requirement.ping_result}ms"

        // 推荐要求速度
        this.mTvRecommendSpeed.text = ">${formatBandwidth(info.recommend_requirement.bandwidth_KBps)}"

        // 推荐要求时延
        this.mTvRecommendLatency.text = "<${info.recommend_requirement.ping_result}ms"

        // The suggestion is read once, here. Assigning it after onCreate has run does not update
        // the text.
        this.mTvNetworkSuggest.text = suggestion

        render()
    }

    // Starts from the localized desc_badnetwork_alert text, with the default_bad_network_alert
    // text passed as the second argument to getText.
    var suggestion: String = LocaleManager.getText("desc_badnetwork_alert", LocaleManager.getText("default_bad_network_alert"))
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-6024721d", 0)) {
                return (director.invocationDispatch("-6024721d", 0, this, *EmptyArgs.EMPTY)) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("-6024721d", 1)) {
                director.invocationDispatch("-6024721d", 1, this, value)
                return
            }
            field = value
        }


    /**
     * Set before show. The switch-area dialog has three ways out (switch, retest, give up), so it
     * shows the close icon for giving up; the retest dialog gives up through cancel instead.
     */
    var showSwitchArea: Boolean = false

    private fun render() {
        // If the layout has no closeIv view, render returns without changing anything.
        val closeView = findViewById<ImageView>(R.id.closeIv) ?: return
        if (showSwitchArea) AppUtils.show(closeView) else AppUtils.setGone(closeView)
    }

    fun formatBandwidth(bandwidth: Double): String {
        val director = m__m
        if (director != null && director.isRedirect("-6024721d", 3)) {
            return (director.invocationDispatch("-6024721d", 3, this, bandwidth)) as String
        }
        // Values under 1000 print as whole KB/s, for example 800.0 gives "800KB/s". Larger values
        // are divided by 1024 and printed with two decimals, so 1500.0 gives "1.46MB/s".
        // String.format uses the default locale, so the decimal separator may be a comma.
        val text = if (bandwidth < 1000) {
            String.format("%.0fKB/s", bandwidth)
        } else {
            String.format("%.2fMB/s", bandwidth / 1024.0)
        }
        return text
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
