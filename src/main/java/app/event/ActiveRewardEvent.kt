/*
 * Event that carries a list of Notification values as rewards.
 */
package app.event

import app.util4.Event
import com.landaren.zennorio.interfaces.Notification

data class ActiveRewardEvent(val rewards: List<Notification>) : Event
