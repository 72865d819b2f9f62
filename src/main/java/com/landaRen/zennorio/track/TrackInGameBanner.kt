/*
 * Carries one in-game banner event: type names which banner was shown and op names how the user
 * dismissed it. The companion constants supply both codes, and equality depends only on that pair.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep

@Keep
internal data class TrackInGameBanner(
    val type: Int,
    val op: Int
) : TrackGameNodeWithProvider() {

    /**
     * Type codes are not consecutive (7, 8 and 11 are absent), so use the named constants rather
     * than positions.
     */
    companion object {

        /**
         * 长时间未操作
         */
        const val TYPE_LONG_TIME_NO_OPERATION = 1

        /**
         * 免费时长即将用完
         */
        const val TYPE_WALLET_STATUS_CHANGE = 2

        /**
         * 三重好礼提醒
         */
        const val TYPE_REWARD_NOTIFICATION = 3

        /**
         * 网络重新连接
         */
        const val TYPE_RECONNECTED = 4

        /**
         * 图像质量网络不好（带按钮）
         */
        const val TYPE_BAD_NETWORK_TIP_WITH_BUTTON = 5

        /**
         * 图像质量调整图片下载
         */
        const val TYPE_PHOTO_DOWNLOAD = 6

        /**
         * 图像质量网络不好（不带按钮）
         */
        const val TYPE_BAD_NETWORK_TIP_WITHOUT_BUTTON = 9

        /**
         * 根据网络自动调整分辨率提醒弹窗
         */
        const val TYPE_RESOLUTION_CHANGE = 10

        /**
         * 超分开启失败弹窗
         */
        const val TYPE_SUPER_RESOLUTION_OPEN_FAILED = 12

        /**
         * 一般网路质量弹窗
         */
        const val TYPE_NETWORK_TIP = 13

        /**
         * 点击知道了按钮
         */
        const val OP_CLICK_I_KNOW = 1
        /**
         *自动消失弹窗
         */
        const val OP_AUTO_DISMISS = 2
        /**
         *点击调整画质按钮
         */
        const val OP_CLICK_ADJUST_IMAGE_QUALITY = 3
    }

    /**
     * Only type and op are compared, not any state inherited from TrackGameNodeWithProvider. The
     * hashCode generated for the data class uses the same two properties, so the two stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TrackInGameBanner) {
            if (type == other.type && op == other.op) {
                return true
            }
        }
        return false
    }

}
