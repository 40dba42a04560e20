package app.playback;

/**
 * One accelerometer reading kept by ShakeDetector: the three axis values and the event timestamp.
 */
public final class SkinHost {
    public final float x;
    public final float y;
    public final float z;
    public final long timestamp;

    public SkinHost(float x, float y, float z, long timestamp) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }
}
