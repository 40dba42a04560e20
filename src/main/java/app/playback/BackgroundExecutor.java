/*
 * Holds one shared single-thread executor, so tasks submitted through instance run one after
 * another in the order they were submitted.
 */
package app.playback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
    public final ExecutorService executor;
    public static final BackgroundExecutor instance;

    static {
        instance = new BackgroundExecutor();
    }

    public BackgroundExecutor() {
        super();
        this.executor = Executors.newSingleThreadExecutor();
    }
}
