package app.tracker2

import com.landaren.aerial.core.bean.MDKTrackerEvent

/**
 * Process-wide mutable state; trackerListener stays null until assigned, so callers must
 * null-check it.
 */
object TrackerHolder {

    var baseTime: Long = 0L


    /**
     * 事件监听器
     *
     */
    var trackerListener: ((event: MDKTrackerEvent, extraBusinessParams: Map<String, String>?) -> Unit)? = null

}
