/*
 * A text-entry dialog with a positive button and a negative button. The caller uses show(callback,
 * text) to store the callback and optionally prefill the field. The positive button's listener is
 * built with this dialog, and the negative button's listener takes no action of its own.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.alert.AppDialog;
import app.alert.DialogController;
import app.listener.GenericDialogClickListener;
import app.ui2.ThemeTint;

public final class InputDialog extends AppDialog {
    public final static int DEFAULT_VALUE = 0;
    public final EditText input;
    public InputCallback callback;

    public InputDialog(Context context) {
        super(context, DEFAULT_VALUE);
        View inputView = View.inflate(getContext(), 2131492923, null);
        this.input = (EditText) inputView.findViewById(2131296803);
        this.input.requestFocus();
        setTitle(getContext().getString(2131820664));
        DialogController controller = this.alert;
        // The inflated input layout becomes the dialog's custom content, with the spacing flag
        // cleared.
        controller.view = inputView;
        controller.viewSpacingSpecified = false;
        String string = getContext().getString(2131820610);
        GenericDialogClickListener clickListener = new GenericDialogClickListener(2, this);
        // -1 and -2 are the positive and negative dialog button ids.
        this.alert.setButton(-1, string, clickListener);
        String string2 = getContext().getString(2131820594);
        NoOpClickListener noOpClickListener = new NoOpClickListener();
        this.alert.setButton(-2, string2, noOpClickListener);
        // Mode 4 asks for the soft keyboard to be always visible, so it opens together with the
        // dialog.
        getWindow().setSoftInputMode(4);
    }

    public final void show(InputCallback callback, String string) {
        this.callback = callback;
        // A non-empty string switches to the second title, fills the field and puts the cursor
        // after the last character. Null or empty leaves the default title and an empty field.
        if (!TextUtils.isEmpty(string)) {
            setTitle(getContext().getString(2131820734));
            this.input.setText(string);
            this.input.setSelection(string.length());
        }
        show();
        ThemeTint.tintDialogButtons(this);
    }
}
