/*
 * Turns an H5 "cgTrack" bridge call into a tracking event. The JSON params become a payload bean
 * and are wrapped in a LogInfo whose body holds wallet free time, coin count, a mapped network
 * state, the session token and any fields the page sent. The event is then stamped with a time and
 * handed to EventSender with a default emitter config.
 */
package app.track2

import app.config.EventEmitter
import app.config.EventSender
import app.config.Tracker
import app.h5log.WalletDataCenter
import app.util4.AppUtils
import app.util4.NetworkMonitor
import app.web.NativeBridgeHandler
import bridge.BridgeContext
import com.landaren.zennorio.commonlib.bean.CGJSJsonParamsBean
import com.landaren.sora.tracker.entities.LogInfo
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import com.landaren.sora.web.core.bean.toPayloadBean

/**
 * 处理 H5 发起的 cgTrack 埋点调用
 */
class JsTrackHandler : NativeBridgeHandler {
    override fun handle(host: BridgeContext, params: JSJsonParamsBean) {
        val payload: CGJSJsonParamsBean =
            params.toPayloadBean(CGJSJsonParamsBean::class.java)
        val builder = Tracker.createBuilder()
        val info = LogInfo<Map<String, Any>>().apply {
            actionId = payload.actionId
            actionName = payload.actionName
            cBody = mutableMapOf<String, Any>(
                Pair("leftFreeTime", WalletDataCenter.freeTime),
                Pair("coin1", WalletDataCenter.coinCount),
                Pair("netState",
                    // 将网络类型换算为上报值
                    when {
                        // Network type 1 reports 1, 4 reports 2, 6 reports 3 and any other value
                        // reports 4; the type is read again for each branch until one matches.
                        NetworkMonitor.getNetworkType(AppUtils.getApplication()) == 1 -> 1
                        NetworkMonitor.getNetworkType(AppUtils.getApplication()) == 4 -> 2
                        NetworkMonitor.getNetworkType(AppUtils.getApplication()) == 6 -> 3
                        else -> 4
                    }),
                Pair("session", WalletDataCenter.token)
            ).apply {
                // Page fields are merged last, so a key such as "coin1" sent by H5 replaces the
                // native value.
                if(payload.trackData.isNotEmpty()) putAll(payload.trackData)
            }
        }

        val trackPointInfo = builder.setInfo(info).build()
        // Event time is whole epoch seconds as a string, e.g. 1700000000999 ms becomes
        // "1700000000".
        trackPointInfo.eventTime = (System.currentTimeMillis() / 1000).toString()
        EventSender.send(trackPointInfo, EventEmitter.EmitterConfig())
    }

    override val methodNames = arrayOf("cgTrack")
}
