/*
 * Reports the name of the system's default gyroscope sensor under "gyroData", or null when there
 * is none or the lookup fails.
 */
package useragent

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "gyroData"
)
class GyroPiece : InfoCollector {
    override val name: String
        get() = "gyroData"

    /** The device's gyroscope, by name; none without one. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // A failed cast or a throwing lookup also leaves value null; the exception is only
            // logged through TrackLog, so callers get null instead of the exception.
            value = (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.name
        } catch (e: Exception) {
            TrackLog.error("GyroPiece failed for exception: ${e.message}")
        }
        return value
    }
}
