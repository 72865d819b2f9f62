package app.tracker2

import com.landaren.aerial.core.bean.MDKTrackerEvent

/**
 * Process-wide mutable state; trackerListener stays null until assigned, so callers must
 * null-check it.
 */
object TrackerHolder {

    var baseTime: Long = 0L

    /** The initializer's name for baseTime: when the SDK started, cleared once its config cost is measured. */
    var appStartTime: Long by this::baseTime


    /**
     * 事件监听器
     *
     */
    var trackerListener: ((event: MDKTrackerEvent, extraBusinessParams: Map<String, String>?) -> Unit)? = null

    /** The initializer's name for trackerListener. */
    val tracker get() = trackerListener

}
