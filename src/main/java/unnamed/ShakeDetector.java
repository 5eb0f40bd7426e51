/*
 * Sorts sensor readings into callback events. An accelerometer reading whose magnitude exceeds
 * shakeSpeed reports a shake, and a proximity reading reports near or far. The callback must be
 * set before events arrive.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    // Acceleration magnitude in m/s² (gravity included) above which a reading counts as a shake.
    public int shakeSpeed;
    public MotionCallback callback;

    public interface MotionCallback {
        void onShake();

        void onProximityOn();

        void onProximityOff();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Gravity alone gives about 9.8, so shakeSpeed must sit above that. For example, (0,
            // 20, 25) gives sqrt(1025), about 32.
            if (Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > shakeSpeed)
                callback.onShake();
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading equal to the maximum range, such as 5 of 5, counts as far.
            if (v[0] < event.sensor.getMaximumRange())
                callback.onProximityOn();
            else
                callback.onProximityOff();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
