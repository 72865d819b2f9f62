/*
 * Event wrapping a RedDotResp; RemindManager.checkAnnouncement posts it with the announcement
 * response data.
 */
package app.event

import app.util4.Event
import com.landaren.zennorio.bean.RedDotResp

data class RedDotEvent(val redDotResp: RedDotResp) : Event
