package com.landaren.gamecloud.playcenter.utils

import android.content.Context
import app.language.LocaleManager
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.gamecloud.playcenter.entity.NetStats
import com.landaren.gamecloud.playcenter.view.NetStateView
import com.landaren.zennorio.commonlib.utils.SPUtils

/**
 * Grades the stream's network samples for the play screen's net-state bar (0 good to 3 bad) and
 * gives the bar's icon, colours, text and position.
 */
object NetStateManager {

    /** The last grade handed out, so the bar can tell a change. */
    var lastGrade: Int = -1
        private set

    /** Round trip and loss limits of grades 0, 1 and 2; anything worse is grade 3. */
    private val DELAY_LIMITS = longArrayOf(60L, 100L, 150L)
    private val LOSS_LIMITS = doubleArrayOf(1.0, 3.0, 5.0)

    fun getTipsGrade(stats: NetStats): Int {
        var grade = DELAY_LIMITS.size
        for (i in DELAY_LIMITS.indices) {
            if (stats.delay < DELAY_LIMITS[i] && stats.lossRate < LOSS_LIMITS[i]) {
                grade = i
                break
            }
        }
        lastGrade = grade
        return grade
    }

    fun getIconRes(grade: Int, qualityLevel: Int): Int = NetStateView.iconFor(grade)

    fun getTextColorRes(grade: Int, qualityLevel: Int): Int = NetStateView.colorFor(grade)

    fun getBgColorRes(grade: Int, qualityLevel: Int): Int =
        if (grade >= 3) R.color.black_alpha_80 else R.color.black_alpha_60

    fun getTipsText(grade: Int, delay: Long, lossRate: Double, qualityLevel: Int): String {
        val delayText = if (delay == 0L) " - " else delay.toString()
        return "${LocaleManager.getText("play_center_notice_delay")}${delayText}ms  ${"%.1f%%".format(lossRate)}"
    }

    /** Vertical and horizontal bias of the bar, from the position the player last dragged it to. */
    fun getVerticalBias(context: Context): Pair<Float, Float> = getLayoutBias(context)

    fun getLayoutBias(context: Context): Pair<Float, Float> {
        val saved = SPUtils.getSharedPreferences().getString(NetStateView.KEY_NET_STATE_RECORD, "") ?: ""
        val record = if (saved.isEmpty()) {
            NetStateView.NetStateViewRecord.createDefault()
        } else {
            AppUtils.getGson().fromJson(saved, NetStateView.NetStateViewRecord::class.java)
                ?: NetStateView.NetStateViewRecord.createDefault()
        }
        return when (record.side) {
            NetStateView.NetStateViewRecord.SIDE_BOTTOM -> 1f to record.percent
            NetStateView.NetStateViewRecord.SIDE_LEFT -> record.percent to 0f
            NetStateView.NetStateViewRecord.SIDE_RIGHT -> record.percent to 1f
            else -> 0f to record.percent
        }
    }

    /** Forgets the last grade when a session ends. */
    fun reset() {
        lastGrade = -1
    }
}
