/*
 * Receives events for querySensorValue, writes each event's first three values into the shared
 * holder, then signals the condition under the shared lock to wake the waiting thread.
 */
package device.info

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

internal class SensorListener(
    private val result: Ref.ObjectRef<String>,
    private val lock: ReentrantLock,
    private val condition: Condition
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        // For example, values 0.1, 9.8 and 0.3 give "0.1x9.8x0.3"; each later event overwrites it.
        result.element = "${event.values[0]}x${event.values[1]}x${event.values[2]}"
        lock.withLock {
            condition.signal()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
