/*
 * Holds one speed-test result (speed, ping and node name) as a TrackGameNode. Each getter checks
 * the companion's shared m__m director. If it is set and isRedirect reports true for the getter's
 * index (0 for speed, 1 for ping, 2 for nodeName), the getter returns the dispatched value cast to
 * the property type. Otherwise it returns the stored field.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
class TrackSpeedTest(
    speed: Double,
    ping: Long,
    nodeName: String
) : TrackGameNode(nodeName) {

    val speed: Double = speed
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as Double
            }
            return field
        }

    val ping: Long = ping
        get() {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                return director.invocationDispatch(1, this, EmptyArgs.EMPTY) as Long
            }
            return field
        }

    /**
     * The backing field is transient, so serializers that skip transient fields leave nodeName
     * out; the same value is still passed to the TrackGameNode constructor.
     */
    @Transient
    val nodeName: String = nodeName
        get() {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, EmptyArgs.EMPTY) as String
            }
            return field
        }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
