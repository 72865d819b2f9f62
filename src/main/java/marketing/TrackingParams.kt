/*
 * Holds compile-time constant key names for the utm, channel and back-URL values.
 */
package marketing

object TrackingParams {
    const val UTM_KEY = "utm"
    const val CHANNEL_KEY = "channel"
    const val BACK_URL_KEY = "backurl"
}
