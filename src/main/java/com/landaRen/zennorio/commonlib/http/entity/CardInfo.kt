/*
 * Holds card time data parsed from JSON and turns remainingSeconds into checks and display text.
 * The two threshold checks count whole days. The two text builders share one rule: under an hour
 * they show minutes, under a day hours, and otherwise days. Zero or negative time yields an empty
 * string.
 */
package com.landaren.zennorio.commonlib.http.entity

import android.content.Context

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import com.landaRen.cloudgames.ys.R

import app.util4.AppUtils

import app.language.LocaleManager

import java.util.concurrent.TimeUnit

class CardInfo {
    @Expose
    @SerializedName("expire")
    var expire: Long = 0
        private set

    @Expose
    @SerializedName("remaining_sec")
    var remainingSeconds: Long = 0
        private set

    // 是否为体验卡
    @Expose
    @SerializedName("is_trial")
    val isTrialPlayCard: Boolean = false

    // 剩余时间文案
    @Expose
    @SerializedName("msg")
    val msg = ""

    @Expose
    @SerializedName("short_msg")
    val shortMsg = ""

    // 周卡剩余游玩次数
    @Expose
    @SerializedName("play_card_limit")
    var playCardLimit = 0
        private set

    /**
     * 时长剩余天数是否小于等于3天
     */
    fun cardAlmostDisable(): Boolean {
        // Integer division drops partial days, so 3.9 days gives 3 and counts as almost expired,
        // while exactly 4 days (345600 s) gives 4 and does not.
        val expireDays = remainingSeconds * 1000 / TimeUnit.DAYS.toMillis(1)
        // The remainingSeconds > 0 guard keeps expired or zero cards out, even though their day
        // count would pass the threshold.
        return remainingSeconds > 0 && expireDays <= 3
    }

    /**
     * 时长剩余天数是否小于等于30天
     */
    fun below30(): Boolean {
        // Truncates to whole days the same way as cardAlmostDisable, so anything under 31 full
        // days passes.
        val expireDays = remainingSeconds * 1000 / TimeUnit.DAYS.toMillis(1)
        return remainingSeconds > 0 && expireDays <= 30
    }

    /**
     * 主页会员剩余时间信息
     */
    fun homeCardRemind(context: Context,
                       @ColorRes color: Int = R.color.text_home_privilege_days,
                       size: Int = 18): String {
        var remindString = ""
        val leftMilliseconds = remainingSeconds * 1000
        if (leftMilliseconds <= 0) {
            return remindString
        }
        // The number goes inside a CloudFont tag sized and coloured by the arguments, and the
        // localized unit follows after a space.
        val fontTemplate = "<CloudFont size=$size color=${AppUtils.colorToHex(ContextCompat.getColor(context, color))}>%d</CloudFont> %s"
        when {
            leftMilliseconds < TimeUnit.HOURS.toMillis(1) -> { // 剩余时间不足1小时，则显示分钟
                // Under 60 seconds is raised to 60000 ms, so 30 s shows as 1 minute instead of 0.
                remindString = String.format(fontTemplate,
                        TimeUnit.MILLISECONDS.toMinutes(if (remainingSeconds < 60) 60 * 1000 else leftMilliseconds),
                        LocaleManager.getText("home_wallet_remain_min"))
            }
            leftMilliseconds < TimeUnit.DAYS.toMillis(1) -> { // 剩余时间不足1天，则显示小时
                remindString = String.format(fontTemplate,
                        TimeUnit.MILLISECONDS.toHours(leftMilliseconds),
                        LocaleManager.getText("home_wallet_remain_hour"))
            }
            else -> {
                // toDays truncates, so 90000 s (25 h) shows as 1 day.
                remindString = String.format(fontTemplate,
                        TimeUnit.MILLISECONDS.toDays(leftMilliseconds),
                        LocaleManager.getText("home_wallet_remain_day"))
            }
        }
        return remindString
    }

    /**
     * 购买页周卡剩余时间提示
     */
    fun payPlayCardRemind(context: Context): String {
        val leftMilliseconds = remainingSeconds * 1000
        if (leftMilliseconds <= 0) {
            return ""
        }
        val color = ContextCompat.getColor(context, R.color.white_alpha_100)
        when {
            leftMilliseconds < TimeUnit.HOURS.toMillis(1) -> { // 剩余时间不足1小时，则显示分钟
                // Same one-minute floor as homeCardRemind, here typed as Long to match
                // leftMilliseconds.
                val remain = if (remainingSeconds < 60) 60 * 1000L else leftMilliseconds // 剩余不足60s，则显示1分钟
                // The localized pattern receives the colour hex first and the count second, so
                // both arguments must stay in that order.
                return LocaleManager.format("goods_page_playcard_remain_min", AppUtils.colorToHex(color), TimeUnit.MILLISECONDS.toMinutes(remain))
            }
            leftMilliseconds < TimeUnit.DAYS.toMillis(1) -> { // 剩余时间不足1天，则显示小时
                return LocaleManager.format("goods_page_playcard_remain_hour", AppUtils.colorToHex(color), TimeUnit.MILLISECONDS.toHours(leftMilliseconds))
            }
            else -> {
                return LocaleManager.format("goods_page_playcard_remain_day", AppUtils.colorToHex(color), TimeUnit.MILLISECONDS.toDays(leftMilliseconds))
            }
        }
    }

}
