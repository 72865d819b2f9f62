/*
 * A top-level function that does the same channel-name lookup as AppResolver.findMarketingChannel
 * over the same three channels, returning null for unknown names.
 */
package marketing

import com.landaren.sdk.rennotro.internal.config.MarketingChannel

/**
 * 根据渠道名获取渠道信息
 */
fun findChannelByName(channelName: String): MarketingChannel? =
    when (channelName) {
        MarketingChannel.KUAISHOU.channelName -> MarketingChannel.KUAISHOU
        MarketingChannel.BILIBILI.channelName -> MarketingChannel.BILIBILI
        MarketingChannel.TOUTIAO.channelName -> MarketingChannel.TOUTIAO
        else -> null
    }
