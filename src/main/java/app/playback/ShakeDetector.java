/*
 * Detects a device shake from accelerometer samples and skips the track when one occurs.
 * setShakeLevel sets the threshold and registers this listener once. onSensorChanged adds
 * timestamped samples to a time window under the lock, and checkShake counts direction changes per
 * axis across that window. When every axis passes the threshold often enough in both directions,
 * the engine reached through the owning MediaSessionController's player binding advances and the
 * volume fades in.
 */
package app.playback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.media.MediaBrowserServiceCompat;

import callbacks.Dispatcher;

import com.cytevia.music.service.MusicPlaybackService;

import java.util.ArrayList;

public final class ShakeDetector implements SensorEventListener {

    /**
     * Its owner must be a MediaSessionController, since checkShake casts it to one.
     */
    public final Dispatcher callback;
    public final SensorManager sensorManager;
    public final ArrayList samples;
    public final Object lock;
    /**
     * Stays 0 until setShakeLevel runs with level 1, 2 or 3; any other level keeps the previous
     * threshold and count but still registers the sensor.
     */
    public float shakeThreshold;
    public int shakeCount;
    public boolean registered;

    public ShakeDetector(MediaBrowserServiceCompat service, Dispatcher callback) {
        this.callback = callback;
        sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        samples = new ArrayList();
        lock = new Object();
    }

    public final void checkShake() {
        synchronized (lock) {
            // lastDirection holds the last sign seen per axis (0 before any), so a count rises
            // only when an axis crosses to the opposite side of the threshold. Example with
            // threshold 2: x values 2.5, 2.6, -2.4, 2.7 give two positive and one negative
            // crossing.
            int[] lastDirection = {0, 0, 0};
            int[][] counts = new int[][]{{0, 0}, {0, 0}, {0, 0}};

            for (SkinHost sample : (ArrayList<SkinHost>) samples) {
                if (sample.x > shakeThreshold && lastDirection[0] < 1) {
                    lastDirection[0] = 1;
                    counts[0][0]++;
                }
                if (sample.x < -shakeThreshold && lastDirection[0] > -1) {
                    lastDirection[0] = -1;
                    counts[0][1]++;
                }
                if (sample.y > shakeThreshold && lastDirection[1] < 1) {
                    lastDirection[1] = 1;
                    counts[1][0]++;
                }
                if (sample.y < -shakeThreshold && lastDirection[1] > -1) {
                    lastDirection[1] = -1;
                    counts[1][1]++;
                }
                if (sample.z > shakeThreshold && lastDirection[2] < 1) {
                    lastDirection[2] = 1;
                    counts[2][0]++;
                }
                if (sample.z < -shakeThreshold && lastDirection[2] > -1) {
                    lastDirection[2] = -1;
                    counts[2][1]++;
                }
            }

            // All six counts must reach shakeCount; with shakeCount 1 each axis must have gone
            // above +threshold and below -threshold inside the window.
            for (int[] axis : counts) {
                for (int c : axis) {
                    if (c < shakeCount) return;
                }
            }

            // Samples are cleared after a shake is detected, even when no binder is available.
            // Until then they expire 1.5 s after they arrive.
            Object callbackObj = callback.owner;
            PlaybackBinder binder = (PlaybackBinder) ((MediaSessionController) callbackObj).player.binding;
            if (binder != null) {
                MusicPlaybackService service = binder.service;
                // The engine's own playNext is called here, followed by the same fade-in that
                // binder commands use.
                service.playbackEngine.playNext();
                service.scheduler.fadeIn(new VolumeSetter(binder, 0));
            }

            samples.clear();
        }
    }

    public final void setShakeLevel(int level) {
        switch (level) {
            case 1:
                shakeThreshold = 1.0f;
                shakeCount = 1;
                break;
            case 2:
                shakeThreshold = 2.0f;
                shakeCount = 1;
                break;

            case 3:
                shakeThreshold = 3.0f;
                shakeCount = 1;
                break;
        }

        // The registered flag keeps a later level change from adding this listener to the sensor a
        // second time.
        if (!registered) {
            registered = true;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(1), 3);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The sample is built outside the lock; only access to the list is synchronized.
        SkinHost newSample = new SkinHost(event.values[0], event.values[1], event.values[2], event.timestamp);

        synchronized (lock) {
            // Timestamps are nanoseconds: samples more than 1.5 s older than the new one no longer
            // count, so only a shake within that time skips.
            while (samples.size() > 0 && newSample.timestamp - ((SkinHost) samples.get(0)).timestamp > 1500000000L) {
                samples.remove(0);
            }
            if (samples.size() == 0) {
                samples.add(newSample);
            } else {
                SkinHost last = (SkinHost) samples
                        .get(samples.size() - 1);
                // A sample is kept only when its timestamp is more than 1500 ns after the last kept
                // one. checkShake then takes the lock again itself.
                if (newSample.timestamp - last.timestamp > 1500) {
                    samples.add(newSample);
                }
            }
        }

        checkShake();
    }
}
