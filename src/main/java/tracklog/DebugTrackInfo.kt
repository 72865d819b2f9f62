package tracklog

import app.util4.AppUtils
import com.landaren.sora.tracker.entities.TrackPointInfo
import com.landaren.wolf.base.entities.WolfInfoProtocol

/**
 * A track point kept in the debug database for the panel's track log page: when it was recorded,
 * its event name and the whole point as JSON.
 */
class DebugTrackInfo(
    var id: Long? = null,
    override var time: Long = 0L,
    override var pageName: String = "",
    var eventName: String = "",
    var content: String = ""
) : WolfInfoProtocol {

    fun copyFromTrack(info: TrackPointInfo): DebugTrackInfo {
        time = System.currentTimeMillis()
        eventName = info.eventName
        content = AppUtils.getGson().toJson(info)
        return this
    }
}
