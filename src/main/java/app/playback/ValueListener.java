/*
 * Callback receiving a single float value through onValueChanged.
 */
package app.playback;

public interface ValueListener {
    void onValueChanged(float value);
}
