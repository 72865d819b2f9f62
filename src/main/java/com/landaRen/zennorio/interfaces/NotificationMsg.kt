/*
 * Describes a reward notice and builds its display text from LocaleManager keys. The type selects
 * the kind, num is the amount that arrived, and overNum is the amount that went over the limit.
 * Only types 1, 2 and 4 get over-limit text, and isSupport accepts the same three types. The
 * cloud-coin and free-time texts are built as HTML styled with app colors and numSize before
 * conversion.
 */
package com.landaren.zennorio.interfaces

import android.content.Context
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.text.HtmlStyleConverter
import app.util4.AppUtils
import app.util4.LanguageManager
import com.google.gson.annotations.SerializedName
import com.landaRen.cloudgames.ys.R

@Keep
data class NotificationMsg(
    val msg: String,
    val type: Int,
    val num: Long,
    @SerializedName("over_num")
    val overNum: Long,
    @SerializedName("func_type")
    val funcType: Int,
    // 退款通知不在游戏内展示
    @SerializedName("is_refund")
    val isRefund: Boolean = false,
    // 额外赠送、超出上限未到账的部分
    @SerializedName("over_gifted")
    val overGifted: Long = 0L,
    // 体验卡已转换为正式卡
    @SerializedName("is_converted")
    val isConverted: Boolean = false,
    @SerializedName("trial_play_card_des_msg")
    val trialPlayCardDesMsg: String = ""
) {

    /**
     * Text of the gifted part that went over the limit; empty when nothing did.
     */
    fun overGiftedMsg(): CharSequence {
        // An overGifted of zero or below, including negative values, yields an empty string
        // instead of a formatted message.
        return if (overGifted <= 0) "" else LocaleManager.format("over_msg_gifted_partial_over", overGifted)
    }


    fun isSupport() = type == 1 || type == 2 || type == 4

    /**
     * Looks up the key built from funcType, for example reward_title_3. It passes msg as the
     * second argument, or the text of reward_title_2 when msg is empty.
     */
    fun funcMsg(): String {
        return LocaleManager.getText(
            "reward_title_$funcType", msg.takeIf { it.isNotEmpty() }
                ?: LocaleManager.getText("reward_title_2")

        )
    }

    /**
     * True only when something went over and nothing arrived: overNum 5 with num 0 gives true,
     * while overNum 5 with num 2 gives false.
     */
    fun isAllOver(): Boolean {
        return overNum > 0 && num == 0L
    }


    /**
     * Returns empty text when overNum is zero or negative, whatever the type. Otherwise each
     * supported type picks an all-over message when num is 0 and a partial message showing num
     * when it is not, and any other type returns empty text.
     */
    fun overMsg(context: Context, numSize: Int): CharSequence {
        return if (overNum <= 0) {
            ""
        } else {
            val isAllOver = num == 0L
            when (type) {
                1 -> {
                    if (isAllOver) {
                        LocaleManager.getText("over_msg_cloud_coin_all_over")
                    } else {
                        // 云币次数转换为有效时间显示
                        val time = num / WalletDataCenter.maxPending
                        val coinName = LanguageManager.getGameCoinName()
                        // The argument order is a brand color and numSize before time, then a
                        // second brand color and numSize, then the white_alpha_80 color and
                        // numSize before num. This order must match the placeholders of
                        // format_coin_amount_duration_full.
                        val coinNameSpan = LocaleManager.format(
                            "format_coin_amount_duration_full",
                            AppUtils.colorToHex(
                                ContextCompat.getColor(
                                    context,
                                    R.color.text_brand_2
                                )
                            ),
                            numSize,
                            time,
                            AppUtils.colorToHex(
                                ContextCompat.getColor(
                                    context,
                                    R.color.text_brand_2
                                )
                            ),
                            numSize,
                            AppUtils.colorToHex(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white_alpha_80
                                )
                            ),
                            numSize, num
                        )
                        HtmlStyleConverter.fromHtmlWithBody(
                            LocaleManager.format(
                                "over_msg_cloud_coin_duration_partial_over",
                                coinName,
                                coinNameSpan
                            )
                        )
                    }
                }

                2 -> {
                    if (isAllOver) {
                        LocaleManager.getText("over_msg_free_time_all_over")
                    } else {
                        HtmlStyleConverter.fromHtmlWithBody(
                            LocaleManager.format(
                                "over_msg_free_time_partial_over",
                                AppUtils.formatFreeTime(
                                    num,
                                    context,
                                    numSize
                                )
                            )
                        )

                    }
                }

                4 -> {
                    if (isAllOver) {
                        LocaleManager.getText("over_msg_play_card_all_over")
                    } else {
                        // Unlike types 1 and 2, the play-card partial message is plain formatted
                        // text and is not converted from HTML.
                        LocaleManager.format("over_msg_play_card_partial_over", num)
                    }
                }
                else -> {
                    ""
                }
            }
        }
    }


}
