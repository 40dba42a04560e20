package app.ui2;

public abstract class SharedState {
    /**
     * One SharedLock, created at class load and shared by every caller.
     */
    public static final sync.SharedLock sharedInstance = new sync.SharedLock();
}
