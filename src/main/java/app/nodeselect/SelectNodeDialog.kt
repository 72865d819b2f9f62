package app.nodeselect

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.dialog2.BaseDialog
import app.language.LocaleManager
import app.track2.trackWithBody
import app.util4.AppUtils.applySchedulers
import app.util4.AppUtils.dp2px
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.main.startup.nodes.NodeInfo
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.NodeTrackInfo
import com.landaren.zennorio.track.TrackNodeChoiceStart
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The node list of a launch: one row per node (name, delay, load), the recommended one picked
 * first. Confirm hands the picked node to the listener and leaves closing to the caller, so the
 * list stays up while that node is dispatched or refused; cancel closes it and cancels. With
 * waitSeconds above 0 the confirm button counts down and then confirms the picked node itself.
 */
class SelectNodeDialog(
    activity: AppCompatActivity,
    private val nodes: List<NodeInfo>,
    private val waitSeconds: Int,
    private val transNo: String,
    private val bandwidth: Double,
    private val listener: NodeSelectListener,
    private val autoRecommend: Boolean,
) : BaseDialog(activity) {

    interface NodeSelectListener {
        fun onNodeSelected(node: NodeInfo)
        fun onCancel()
    }

    private val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    private var countdown: Disposable? = null

    init {
        title = LocaleManager.getText("select_node_title")
        confirmText = LocaleManager.getText("select_node_confirm")
        cancelText = LocaleManager.getText("cancel")
        dismissOnAction = false
        setCancelable(false)
        onConfirm = {
            stopCountdown()
            selectedNode()?.let { listener.onNodeSelected(it) }
        }
        onCancel = {
            stopCountdown()
            dismiss()
            listener.onCancel()
        }
        // With its layout params: the base dialog adds the content view with the params it was given.
        setContentView(rows, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        setOnInit {
            fillRows()
            trackChoiceStart()
            startCountdown()
        }
    }

    private fun selectedNode(): NodeInfo? = nodes.firstOrNull { it.selected } ?: nodes.firstOrNull()

    private fun fillRows() {
        rows.removeAllViews()
        nodes.forEach { node ->
            val row = TextView(context).apply {
                val name = node.nodeAliasI18n?.takeIf { it.isNotEmpty() }?.let { LocaleManager.getText(it) } ?: node.nodeName
                val tag = if (node.recommend) " · " + LocaleManager.getText("select_node_recommend") else ""
                text = "$name  ${node.netValue}ms  ${stateText(node.queueState)}$tag"
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp2px(12), dp2px(10), dp2px(12), dp2px(10))
                setTextColor(
                    ContextCompat.getColor(context, if (node.selected) R.color.text_brand_2 else R.color.gray_gray02)
                )
                setOnClickListener {
                    // A pick by hand ends the countdown, so the list no longer confirms by itself.
                    stopCountdown()
                    nodes.forEach { it.selected = it === node }
                    fillRows()
                }
            }
            rows.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(44)))
        }
    }

    private fun stateText(queueState: Int): String = when (queueState) {
        1 -> LocaleManager.getText("queue_state_empty")
        2 -> LocaleManager.getText("queue_state_less")
        3 -> LocaleManager.getText("queue_state_crowd")
        4 -> LocaleManager.getText("queue_state_full")
        else -> ""
    }

    private fun trackChoiceStart() {
        val reco = nodes.firstOrNull { it.recommend }
        trackWithBody(
            ActionType.NODE_CHOICE_START,
            TrackNodeChoiceStart(
                "hk4e_cn",
                transNo,
                nodes.map { NodeTrackInfo(it.nodeId, it.netValue, it.queueState) },
                reco?.nodeId ?: "",
                reco?.netValue ?: 0L,
                reco?.queueState ?: 1,
                (reco?.vendorId ?: 1).toLong(),
                reco?.queueValue ?: 0,
                if (autoRecommend) 1 else 0,
                bandwidth * 1024
            )
        )
    }

    private fun startCountdown() {
        if (waitSeconds <= 0) return
        val confirmTv = findViewById<TextView>(R.id.confirmTv)
        countdown = applySchedulers(Observable.interval(1L, TimeUnit.SECONDS).take(waitSeconds.toLong()))
            .doOnSubscribe { confirmTv?.text = "$confirmText(${waitSeconds}s)" }
            .subscribe({
                confirmTv?.text = "$confirmText(${waitSeconds - it - 1}s)"
            }, { it.printStackTrace() }, {
                confirmTv?.text = confirmText
                selectedNode()?.let { node -> listener.onNodeSelected(node) }
            })
    }

    /** Pauses the auto-confirm, e.g. while another dialog asks about the picked node. */
    fun stopCountdown() {
        countdown?.dispose()
        countdown = null
        findViewById<TextView>(R.id.confirmTv)?.text = confirmText
    }

    override fun dismiss() {
        countdown?.dispose()
        super.dismiss()
    }
}
