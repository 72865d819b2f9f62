// Stand-in for the channel reader SDK, which reads the distribution channel written into a signed
// APK and is not served by a registry here. This one reads it from the manifest's meta-data:
// "channel" for the channel, and every other string entry named "channel_<key>" as extra info.
package channel

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {

    class ChannelInfo(private val channel: String, private val extraInfo: Map<String, String>) {
        fun getChannel(): String = channel
        fun getExtraInfo(): Map<String, String> = extraInfo
    }

    @JvmStatic
    fun getChannelInfo(context: Context): ChannelInfo? {
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return null
        val channel = metaData.getString("channel") ?: return null
        val extra = metaData.keySet().filter { it.startsWith("channel_") }
            .associate { it.removePrefix("channel_") to metaData.get(it).toString() }
        return ChannelInfo(channel, extra)
    }

    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String): String =
        getChannelInfo(context)?.getChannel() ?: defaultChannel
}
