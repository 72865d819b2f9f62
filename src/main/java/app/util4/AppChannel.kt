/*
 * Reports the channel name from ChannelUtils, or a fixed default when absent.
 */
package app.util4

import android.content.Context
import channel.ChannelUtils

object AppChannel {
    fun getChannelName(context: Context): String {
        return ChannelUtils.getChannelInfo(context)?.getChannel() ?: "mihoyo"
    }
}
