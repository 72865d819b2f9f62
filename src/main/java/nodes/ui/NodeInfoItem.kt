/*
 * Renders one NodeInfo row in a list and lets the user pick it. bindData fills the tag, selection
 * indicator, name, latency and queue text from the data. It then installs a debounced click that
 * clears selected on every item in the adapter's list, marks this one and refreshes the whole
 * list. Selection state lives in the shared NodeInfo objects, not in the view.
 */
package nodes.ui

import adapters.AreaInfoAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AbsListView
import android.widget.FrameLayout
import app.R
import app.tools.getColor
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.gamecloud.playcenter.bean.NodeInfo
import databinding.NodeInfoItemBinding
import i18n.LanguageManager
import items.Bindable

class NodeInfoItem(
    context: Context,
    private val adapter: AreaInfoAdapter<NodeInfo>,
    private val onChangeSelectListener: () -> Unit
) : FrameLayout(context), Bindable<NodeInfo> {

    private val binding = NodeInfoItemBinding.inflate(LayoutInflater.from(context), this)


    init {
        // The row is full width with a height that follows its content, and the params type
        // matches an AbsListView parent.
        layoutParams = AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    //data: NodeInfo 表示节点的详细信息, position: Int 表示当前数据项在列表中的位置
    override fun bindData(data: NodeInfo, position: Int) {
        // A recommended node always shows the recommend tag, even if it is also the last-entered
        // node.
        if (data.recommend) {
            //当前项是推荐节点
            //设置节点的状态标签，表示当前为“推荐节点”
            binding.tvTag.setBackgroundResource(R.drawable.lable_serve_recommend)
            binding.tvTag.text = LanguageManager.getString("select_node_recommend")
        } else {
            // 获取上次进入的节点 ID
            val id = SPUtils.getSharedPreferences().getString("key_node_of_last_time_enter", "") ?: ""
            // 获取当前节点的 ID
            val currentNodeId = data.nodeId

            // The stored ID under key_node_of_last_time_enter is read afresh from shared
            // preferences on every bind.
            if (currentNodeId == id) {
                //当前项是上次进入的节点
                //设置节点的状态标签，表示当前为“上次进入的节点”
                binding.tvTag.setBackgroundResource(R.drawable.lable_serve_lasttime)
                binding.tvTag.text = LanguageManager.getString("select_node_last_time")
            } else {
                //当前项是普通节点
                binding.tvTag.background = null
                // Both are reset so a view rebound from a tagged node does not keep its old tag.
                binding.tvTag.text = ""
            }
        }
        // The indicator follows the model's selected flag, which the click handler below rewrites.
        binding.selectIndicator.isSelected = data.selected
        //设置节点名称
        //如果节点的国际化别名不为空，使用国际化别名，否则直接使用节点名称
        binding.tvNodeName.text =
            data.nodeAliasI18n?.takeIf { it.isNotEmpty() }?.let { LanguageManager.getString(it) } ?: data.nodeName

        //设置节点延迟时间
        binding.tvNetDelay.text = "${data.netValue}ms"
        //网络状态的不同，设置不同的文本消息颜色
        when (data.netState) {
            // Any netState other than 1 or 2, including 3, gets the error colour.
            1 -> binding.tvNetDelay.setTextColor(getColor(R.color.function_success))
            2 -> binding.tvNetDelay.setTextColor(getColor(R.color.function_notice))
            3 -> binding.tvNetDelay.setTextColor(getColor(R.color.function_error))
            else -> binding.tvNetDelay.setTextColor(getColor(R.color.function_error))
        }
        //排队状态的不同，设置不同的文本和颜色
        when (data.queueState) {
            1 -> {
                binding.tvQueueState.text = LanguageManager.getString("queue_state_empty")
                binding.tvQueueState.setTextColor(getColor(R.color.function_success))
            }

            2 -> {
                binding.tvQueueState.text = LanguageManager.getString("queue_state_less")
                binding.tvQueueState.setTextColor(getColor(R.color.function_notice))
            }

            3 -> {
                binding.tvQueueState.text = LanguageManager.getString("queue_state_crowd")
                binding.tvQueueState.setTextColor(getColor(R.color.function_warn))
            }

            4 -> {
                binding.tvQueueState.text = LanguageManager.getString("queue_state_full")
                binding.tvQueueState.setTextColor(getColor(R.color.function_error))
            }

            else -> {
                // Any unlisted queueState, such as 0, is shown exactly like 4.
                binding.tvQueueState.text = LanguageManager.getString("queue_state_full")
                binding.tvQueueState.setTextColor(getColor(R.color.function_error))
            }
        }

        //点击选中当前节点，选中位置变化时通知监听
        setDebouncedClick {
            // This is -1 when nothing is selected, so the first click always counts as a change.
            val selectedPos = adapter.getDataList().indexOfFirst { it.selected == true }

            // Clicking the already-selected row skips the listener but still runs the reset below.
            if (selectedPos != position) {
                onChangeSelectListener.invoke()
            }
            // Every item is cleared first so exactly one stays selected after the click.
            adapter.getDataList().forEach { it.selected = false }
            data.selected = true
            // Every row is refreshed so each indicator reflects the new selection.
            adapter.notifyDataSetChanged()
        }
    }
}
