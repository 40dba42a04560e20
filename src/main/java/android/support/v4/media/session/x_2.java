package android.support.v4.media.session;

/**
 * The app's own two-slot holder that the shrinker moved into this package. Kind 10 is a restored
 * play history (c_2 the song list, b the current song); the shared instance from getInstance() holds the
 * sleep timer (b the MainActivity that shows it, c_2 the running SleepTimer).
 */
public final class x_2 {
    public static x_2 shared;

    public final int kind;
    public Object b;
    public Object c_2;

    public x_2(int kind) {
        this.kind = kind;
    }

    /**
     * The process-wide sleep-timer holder, created on first use.
     */
    public static synchronized x_2 getInstance() {
        if (shared == null) {
            shared = new x_2(0);
        }
        return shared;
    }
}
