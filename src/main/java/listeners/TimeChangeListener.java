package listeners;

/**
 * Told the new start time, in milliseconds, when StartTimeEditorView's time is changed by its
 * buttons or by typing.
 */
public interface TimeChangeListener {
    void onTimeChanged(int startTime);
}
