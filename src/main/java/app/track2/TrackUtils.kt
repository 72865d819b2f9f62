/*
 * Gives native code several ways to send a tracking event for an ActionType. Every entry point
 * funnels into the ActionType.trackWithBody extension. It builds a LogInfo from the action's id,
 * name and optional body, stamps it with epoch seconds and sends it through EventSender with
 * emitterAllP taken from the flag. The static and top-level forms only reorder arguments.
 */
package app.track2

import android.content.Context
import app.config.EventEmitter
import app.config.EventSender
import app.config.Tracker
import app.h5log.WalletDataCenter
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.CommonTrackBodyInfo
import com.landaren.sora.tracker.entities.LogInfo

object TrackUtils {
    @JvmStatic
    fun Context.buildCommBodyInfo(): CommonTrackBodyInfo {
        // The Context receiver is not read; the body holds only wallet free time and coin count.
        return CommonTrackBodyInfo(WalletDataCenter.freeTime, WalletDataCenter.coinCount)
    }

    @JvmStatic
    fun ActionType.track(context: Context, isEmitterAllP: Boolean = false) {
        this.trackWithBody(context.buildCommBodyInfo(), isEmitterAllP)
    }

    @JvmStatic
    fun <T : CommonTrackBodyInfo> ActionType.trackWithBody(cBody: T? = null, isEmitterAllP: Boolean = false) {
        val builder = Tracker.createBuilder()
        val info = LogInfo<T>().apply {
            actionId = this@trackWithBody.actionId
            actionName = this@trackWithBody.actionName
            // A null body leaves cBody as LogInfo sets it by default.
            cBody?.let {
                this.cBody = it
            }
        }
        val trackPointInfo = builder.setInfo(info).build()
        trackPointInfo.eventTime = (System.currentTimeMillis() / 1000).toString()
        val config = EventEmitter.EmitterConfig().apply {
            this.emitterAllP = isEmitterAllP
        }
        EventSender.send(trackPointInfo, config)
    }

    /**
     * The same track call in the static form, action first, as most callers write it.
     */
    @JvmStatic
    @JvmName("trackActionWithBody")
    fun <T : CommonTrackBodyInfo> trackWithBody(actionType: ActionType, body: T? = null, isEmitterAllP: Boolean = false) {
        // The JVM name trackActionWithBody keeps this from sharing a JVM signature with the
        // extension above, which also takes an ActionType, a body and a flag.
        actionType.trackWithBody(body, isEmitterAllP)
    }

    @JvmStatic
    @JvmName("trackAction")
    fun <T : CommonTrackBodyInfo> track(actionType: ActionType, body: T?, isEmitterAllP: Boolean = false) {
        actionType.trackWithBody(body, isEmitterAllP)
    }
}

/**
 * Top-level forms compile into a separate file class and only forward to TrackUtils.
 */
fun <T : CommonTrackBodyInfo> trackWithBody(actionType: ActionType, body: T? = null, isEmitterAllP: Boolean = false) {
    TrackUtils.trackWithBody(actionType, body, isEmitterAllP)
}

/**
 * Here body has no default, so a call must pass a body or null.
 */
fun <T : CommonTrackBodyInfo> ActionType.track(body: T?, isEmitterAllP: Boolean = false) {
    TrackUtils.trackWithBody(this, body, isEmitterAllP)
}
