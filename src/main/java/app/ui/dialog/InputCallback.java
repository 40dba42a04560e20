package app.ui.dialog;

/**
 * Receives the non-blank text entered in an InputDialog.
 */
public interface InputCallback {
    void onInput(String text);
}
