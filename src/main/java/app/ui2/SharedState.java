package app.ui2;

public abstract class SharedState {
    /**
     * One Gson, created at class load and shared by every caller.
     */
    public static final com.google.gson.Gson sharedInstance = new com.google.gson.Gson();
}
