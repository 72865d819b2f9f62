/*
 * Event that carries an AnnouncementInfo, which may be null.
 */
package app.event

import app.util4.Event
import com.landaren.zennorio.bean.AnnouncementInfo

data class AnnouncementInfoEvent(val announcementInfo: AnnouncementInfo?) : Event
