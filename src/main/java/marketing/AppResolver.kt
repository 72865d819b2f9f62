/*
 * Maps name strings to config constants by comparing the input against each constant's own name
 * property. findApp covers nine App entries and findMarketingChannel covers three MarketingChannel
 * entries, and both return null when nothing matches.
 */
package marketing

import com.landaren.sdk.rennotro.internal.config.App
import com.landaren.sdk.rennotro.internal.config.MarketingChannel

object AppResolver {

    /**
     * 根据scheme name查找对应的app配置
     */
    fun findApp(schemeName: String?) = when (schemeName) {
        // Branches are checked from top to bottom, so if two apps shared a scheme name, the one
        // listed first would win.
        App.TOUTIAO.schemeName -> App.TOUTIAO
        App.TOUTIAO_LITE.schemeName -> App.TOUTIAO_LITE
        App.XIGUA_VIDEO.schemeName -> App.XIGUA_VIDEO
        App.DOUYIN.schemeName -> App.DOUYIN
        App.DOUYIN_LITE.schemeName -> App.DOUYIN_LITE
        App.HUOSHAN_VIDEO.schemeName -> App.HUOSHAN_VIDEO
        App.BILIBILI.schemeName -> App.BILIBILI
        App.KUAI_SHOU.schemeName -> App.KUAI_SHOU
        App.KUAI_SHOW_LITE.schemeName -> App.KUAI_SHOW_LITE
        else -> null
    }

    /**
     * 根据渠道名获取渠道信息
     */
    fun findMarketingChannel(channelName: String): MarketingChannel? = when (channelName) {
        // Matching is exact, case-sensitive String equality, so a name that differs only in case
        // returns null.
        MarketingChannel.KUAISHOU.channelName -> MarketingChannel.KUAISHOU
        MarketingChannel.BILIBILI.channelName -> MarketingChannel.BILIBILI
        MarketingChannel.TOUTIAO.channelName -> MarketingChannel.TOUTIAO
        else -> null
    }

}
