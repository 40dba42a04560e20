/*
 * Single-method callback that delivers one String result to the caller.
 */
package app.ui2;

public interface StringCallback {
    void onResult(String result);
}
