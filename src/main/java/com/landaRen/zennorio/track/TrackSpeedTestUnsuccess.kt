/*
 * Event body holding a transaction number, measured speed and ping, their limits and recommended
 * values, a result string and op; node name and vendor id go to TrackGameNode.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * Because vendor_id's default sits before required parameters, callers must use named arguments to
 * rely on it.
 */
@Keep
class TrackSpeedTestUnsuccess(val transno: String,
                              val speed: Double,
                              val ping: Long,
                              @Transient
                              val nodeName: String,
                              val speed_result: String,
                              @Transient
                              val vendor_id: String = WalletDataCenter.platformType,
                              val speed_limit: Double,
                              val ping_limit: Long,
                              val speed_rec: Double,
                              val ping_rec: Long,
                              val op: Int) :TrackGameNode(nodeName,vendor_id)
