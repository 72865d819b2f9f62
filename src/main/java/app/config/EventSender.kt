package app.config

import com.landaren.sora.tracker.entities.TrackPointInfo

/**
 * The one entry the app's track calls go through: hands each point to the Tracker.
 */
object EventSender {
    @JvmStatic
    fun send(info: TrackPointInfo, config: EventEmitter.EmitterConfig) {
        Tracker.track(info, config)
    }
}
