/*
 * Holds the queue status the app receives while waiting to enter the game, and derives display
 * values from it. Each member first checks the shared static m__m; if that director redirects the
 * member's index, its dispatched result replaces the body. Otherwise, waitingTimeStr formats the
 * wait estimate against bounds read from Box, the two vip getters are forced false when
 * CloudConfig reports shielding for the context, and lineType maps queue_type to an integer.
 */
package com.landaren.zennorio.bean

import android.content.Context
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import kotlin.math.floor

/**
 * app在等待进入游戏的阶段收到的排队信息，
 * 包含排队信息、展示内容
 */
data class DispatchQueueInfo(
        // 用户的排队号
        val ticket: String,
        // 排队队列的总大小
        val queue_length: Long,
        // 用户在排队队列中的位置
        val queue_rank: Long,

        // 此用户将会分配到的机器节点名称
        val node_name: String,
        // 用户将会分配到的机器节点ID
        val node_id: String,
        // app向服务端轮询获取此接口的时间间隔
        val query_interval: String,
        // 排队队列的分支队列大小
        val branch_queue_len: Long,

        val queue_type: String = "normal",
        // 是否已开通云点
        val vip_buy: Boolean,
        // 是否为云点vip用户
        val vip_queue: Boolean,

        // 排队提示展示方式
        val waiting_display_mode: String? = "ONLY_TOTAL_LENGTH",
        // 预估等待时间
        val waiting_time_min: Float = 0f,

        val pop_up: QueuePopUp?,
        val pay_guide: QueuePayGuide?,
        val queued_progress_display: String?
) {
    val waitingTimeStr: String
        get() {
            // The four members use the same key "56964f36" with indices 0 to 3. Each casts the
            // dispatched result to its own return type.
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("56964f36", 0)) {
                    return runtimeDirector.invocationDispatch("56964f36", 0, this, *EmptyArgs.EMPTY) as String
                }
            }
            // A zero estimate returns an empty string before any bound is read.
            if (waiting_time_min == 0f) return ""
            val bottom = Box.getInt("enqueue_estimated_time_bound_bottom", 1)
            if (waiting_time_min < bottom) {
                // With the default bottom of 1, an estimate of 0.4 gives "<1".
                return String.format("<%d", bottom)
            }
            val top = Box.getInt("enqueue_estimated_time_bound_top", 10)
            if (waiting_time_min > top) {
                // With the default top of 10, an estimate of 12.3 gives ">10".
                return String.format(">%d", top)
            }
            // 四舍五入到整数分钟
            val t = floor((waiting_time_min + 0.5f)).toInt()
            // Adding 0.5 before floor turns 3.5 into 4 and 3.49 into 3.
            return String.format("%d", t)
        }

    fun getVipBuy(context: Context): Boolean {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("56964f36", 1)) {
                return runtimeDirector.invocationDispatch("56964f36", 1, this, context) as Boolean
            }
        }
        // When shielded, this returns false whatever vip_buy holds. getVipQueue applies the same
        // rule to vip_queue.
        return if (CloudConfig.isChargeOrPlayCardShielded(context)) {
            false
        } else {
            vip_buy
        }
    }

    fun getVipQueue(context: Context): Boolean {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("56964f36", 2)) {
                return runtimeDirector.invocationDispatch("56964f36", 2, this, context) as Boolean
            }
        }
        return if (CloudConfig.isChargeOrPlayCardShielded(context)) {
            false
        } else {
            vip_queue
        }
    }

    fun lineType(): Int {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("56964f36", 3)) {
                return runtimeDirector.invocationDispatch("56964f36", 3, this, *EmptyArgs.EMPTY) as Int
            }
        }
        // "pay" maps to 2 and "new" to 3. Any other value, including the default "normal", maps to
        // 1.
        return when (queue_type) {
            "pay" -> {
                2
            }
            "new" -> {
                3
            }
            else -> {
                1
            }
        }
    }

    companion object {
        /**
         * While this is null, every member runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
