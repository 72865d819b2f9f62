/*
 * Event body holding op; its transient node name is passed to TrackGameNode.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep

@Keep
class TrackReSpeed(val op: Int,
                   @Transient
                   val nodeName: String) :TrackGameNode(nodeName)
