// Stand-in for Sentry's shake detector (io.sentry.android.core): b() listens to the accelerometer and
// runs onShake when the force passes 2.7 g.
package io.sentry.android.core;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.sentry.ILogger;
import io.sentry.SentryLevel;

public final class ShakeDetector implements SensorEventListener {
    public final Runnable onShake;
    public ILogger f;

    public ShakeDetector(Runnable onShake) {
        this.onShake = onShake;
    }

    public void b(Application application) {
        SensorManager manager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            if (f != null) {
                f.log(SentryLevel.WARNING, "No accelerometer: shake detection is off.");
            }
            return;
        }
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > 2.7) {
            onShake.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy doesn't change what counts as a shake.
    }
}
