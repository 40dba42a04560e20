package com.cytevia.greenmusic.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shake to skip: counts direction changes of the accelerometer on each axis within the last
 * second and runs the callback once every axis has swung past the level's threshold both ways.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Samples older than this (nanoseconds) no longer count.
     */
    public static final long WINDOW_NS = 1000000000L;

    public final SensorManager sensorManager;
    public final Runnable onShake;
    public final List<float[]> samples = new ArrayList<>();
    public final List<Long> times = new ArrayList<>();
    public float shakeThreshold;
    public boolean registered;

    public ShakeDetector(Context context, Runnable onShake) {
        this.onShake = onShake;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Levels 1 to 3 set the threshold (1, 2 or 3 m/s²) and start listening; other levels keep the
     * previous threshold.
     */
    public void registerListener(int level) {
        if (level >= 1 && level <= 3) {
            shakeThreshold = level;
        }
        if (!registered && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void unregisterListener() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
        synchronized (samples) {
            samples.clear();
            times.clear();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean shaken;
        synchronized (samples) {
            samples.add(new float[]{event.values[0], event.values[1], event.values[2]});
            times.add(event.timestamp);
            while (!times.isEmpty() && event.timestamp - times.get(0) > WINDOW_NS) {
                times.remove(0);
                samples.remove(0);
            }
            shaken = isShaken();
            if (shaken) {
                samples.clear();
                times.clear();
            }
        }
        if (shaken) {
            onShake.run();
        }
    }

    /**
     * Every axis must cross +threshold and -threshold within the window.
     */
    public final boolean isShaken() {
        for (int axis = 0; axis < 3; axis++) {
            boolean up = false;
            boolean down = false;
            for (float[] sample : samples) {
                up |= sample[axis] > shakeThreshold;
                down |= sample[axis] < -shakeThreshold;
            }
            if (!up || !down) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
