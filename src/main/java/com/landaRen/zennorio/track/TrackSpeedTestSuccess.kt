/*
 * Event body holding transno and op, with node name and vendor id handed to TrackGameNode.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter

/**
 * vendor_id defaults to WalletDataCenter.platformType, read when each instance is built.
 */
@Keep
class TrackSpeedTestSuccess(val transno: String,
                            @Transient
                            val nodeName: String,
                            @Transient
                            val vendor_id: String = WalletDataCenter.platformType,
                            val op: Int) :TrackGameNode(nodeName,vendor_id)
