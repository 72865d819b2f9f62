/*
 * Tracks the x and y components from the device's gravity sensor and forwards each reading to an
 * optional callback. register re-registers this listener at the current delay, so a changed delay
 * applies only on the next register call. Sensor events and direct calls both go through update,
 * which stores the values before notifying.
 */
package sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

internal class GravitySensorListener : SensorEventListener {
    private val values = FloatArray(2)
    var listener: GravityCallback? = null
    var delay = SensorManager.SENSOR_DELAY_UI
    val x: Float
        get() = values[0]
    val y: Float
        get() = values[1]

    fun getSensorManager(context: Context): SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    fun register(context: Context) {
        val sensorManager = getSensorManager(context) ?: return
        sensorManager.unregisterListener(this)
        // Without a gravity sensor the method returns right after the unregister, so no
        // registration remains.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: return
        sensorManager.registerListener(this, sensor, delay)
    }

    fun unregister(context: Context) {
        val sensorManager = getSensorManager(context) ?: return
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        if (event.sensor.type == Sensor.TYPE_GRAVITY) {
            // Only the first two axes are kept, and the z value is dropped.
            update(event.values[0], event.values[1])
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    fun update(x: Float, y: Float) {
        values[0] = x
        values[1] = y
        listener?.onGravityChanged(x, y)
    }

    /**
     * Clears the stored values without notifying the callback.
     */
    fun reset() {
        values[0] = 0f
        values[1] = 0f
    }

    interface GravityCallback {
        fun onGravityChanged(x: Float, y: Float)
    }

    class ScaledCallback(private val delegate: GravityCallback) : GravityCallback {
        override fun onGravityChanged(x: Float, y: Float) {
            // Dividing by standard gravity turns 9.80665 into 1.0 and 4.903325 into 0.5.
            delegate.onGravityChanged(x / GRAVITY, y / GRAVITY)
        }
    }

    companion object {
        const val GRAVITY = 9.80665f
    }
}
