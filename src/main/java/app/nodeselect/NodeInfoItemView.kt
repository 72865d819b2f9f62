/*
 * Binds one node entry into the inflated row layout and turns a tap on the row into the adapter's
 * single selection. accept fills a tag label, the name, a delay text and a queue-state text,
 * choosing each text and colour from fields of the NodeInfo. The tag label also depends on a node
 * id stored in shared preferences. Selection state lives in the selected flags of the adapter's
 * data list. A click rewrites every one of those flags and then asks the adapter to refresh.
 */
package app.nodeselect

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import app.adapter.QueueNewsAdapter
import app.callback.ItemConsumer
import app.language.LocaleManager
import app.util4.getColor
import app.util4.AppUtils.setSafeClickListener
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.startup.nodes.NodeInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlinx.android.synthetic.main.item_node_info.view.*

class NodeInfoItemView(
    context: Context,
    private val adapter: QueueNewsAdapter<NodeInfo>,
    private val onChangeSelectListener: () -> Unit,
) : FrameLayout(context), ItemConsumer<NodeInfo> {

    init {
        // Inflates the layout with this frame as its root, so the synthetic view references below
        // resolve against this view.
        LayoutInflater.from(context).inflate(R.layout.item_node_info, this)
        // Uses AbsListView params, the layout params type that AbsListView children take.
        layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun accept(data: NodeInfo, position: Int) {
        // Hotfix hook: a patch may replace this method's body
        val runtimeDirector = m__m
        // When a redirect is active, the dispatched call replaces the binding entirely and none of
        // the code below runs.
        if (runtimeDirector != null && runtimeDirector.isRedirect("-728dc189", 0)) {
            runtimeDirector.invocationDispatch("-728dc189", 0, this, data, position)
            return
        }
        // Recommend takes priority, so a node that is both recommended and last entered shows only
        // the recommend label.
        if (data.recommend) {
            ivNodeTip.setBackgroundResource(R.drawable.lable_serve_recommend)
            ivNodeTip.text = LocaleManager.getText("select_node_recommend")
        } else {
            // Both the default and the elvis fall back to "", so the comparison never sees null.
            val nodeOfLastTimeEnter = SPUtils.getSharedPreferences().getString("key_node_of_last_time_enter", "") ?: ""
            if (data.nodeId == nodeOfLastTimeEnter) {
                ivNodeTip.setBackgroundResource(R.drawable.lable_serve_lasttime)
                ivNodeTip.text = LocaleManager.getText("select_node_last_time")
            } else {
                // Clears both the background and the text, so a label from an earlier accept call
                // on this view does not remain.
                ivNodeTip.background = null
                ivNodeTip.text = ""
            }
        }
        llNodeInfo.isSelected = data.selected
        // A non-empty alias is used as a lookup key for LocaleManager. A null or empty alias falls
        // back to nodeName.
        tvNodeName.text = data.nodeAliasI18n?.takeIf { it.isNotEmpty() }?.let {
            LocaleManager.getText(it)
        } ?: data.nodeName
        // For example, a netValue of 42 shows as "42ms".
        tvNodeDelay.text = "${data.netValue}ms"
        // States 1, 2 and 3 map to the success, notice and error colours, and any other value also
        // gets the error colour.
        when(data.netState) {
            1 -> {
                tvNodeDelay.setTextColor(getColor(R.color.function_success))
            }
            2 -> {
                tvNodeDelay.setTextColor(getColor(R.color.function_notice))
            }
            3 -> {
                tvNodeDelay.setTextColor(getColor(R.color.function_error))
            }
            else -> {
                tvNodeDelay.setTextColor(getColor(R.color.function_error))
            }
        }
        // State 4 and any unknown value both show the full text in the error colour.
        when(data.queueState) {
            1 -> {
                tvQueueState.text = LocaleManager.getText("queue_state_empty")
                tvQueueState.setTextColor(getColor(R.color.function_success))
            }
            2 -> {
                tvQueueState.text = LocaleManager.getText("queue_state_less")
                tvQueueState.setTextColor(getColor(R.color.function_notice))
            }
            3 -> {
                tvQueueState.text = LocaleManager.getText("queue_state_crowd")
                tvQueueState.setTextColor(getColor(R.color.function_warn))
            }
            4 -> {
                tvQueueState.text = LocaleManager.getText("queue_state_full")
                tvQueueState.setTextColor(getColor(R.color.function_error))
            }
            else -> {
                tvQueueState.text = LocaleManager.getText("queue_state_full")
                tvQueueState.setTextColor(getColor(R.color.function_error))
            }
        }
        // The listener is set again on every accept call, so it captures the latest data and
        // position.
        setSafeClickListener {
            // indexOfFirst gives -1 when no item is selected, so a first pick also fires the
            // callback. For example, if item 2 is selected, tapping 5 fires the callback, while
            // tapping 2 does not.
            val selectedIndex = adapter.getDataList().indexOfFirst { it.selected }
            if (selectedIndex != position) {
                onChangeSelectListener.invoke()
            }
            // Clears every flag before setting this one, leaving exactly one item selected.
            adapter.getDataList().forEach { it.selected = false }
            data.selected = true
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * While this field is null, accept runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
