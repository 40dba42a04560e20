/*
 * Receives the clamped value each time SeekBarDialog.setValue accepts one.
 */
package app.ui.dialog;

public interface ValueCallback {
    void onValueChanged(int value);
}
