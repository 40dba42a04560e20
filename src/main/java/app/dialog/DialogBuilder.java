package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.cytevia.music.R;

import app.alert.AppDialog;
import app.alert.DialogParams;
import app.util.MusicLibrary;

/**
 * Alert dialog builder: callers fill {@link #params} directly or through the setters, and create()
 * builds the dialog from them with MusicLibrary's dialog-builder role.
 */
public class DialogBuilder extends MusicLibrary {
    /**
     * The DialogParams that createDialog reads (the same object as target).
     */
    public final Object params;

    public DialogBuilder(Context context) {
        super(context);
        params = target;
    }

    public AppDialog create() {
        return createDialog();
    }

    /**
     * Goes through create(), so a subclass's create() also applies to shown dialogs.
     */
    public AppDialog show() {
        AppDialog dialog = create();
        dialog.show();
        return dialog;
    }

    public DialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        DialogParams p = (DialogParams) params;
        p.adapter = adapter;
        p.onClickListener = listener;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        DialogParams p = (DialogParams) params;
        p.items = p.context.getResources().getTextArray(itemsId);
        p.onClickListener = listener;
        p.checkedItem = checkedItem;
        p.isSingleChoice = true;
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        DialogParams p = (DialogParams) params;
        p.positiveButtonText = p.context.getText(textId);
        p.positiveButtonListener = listener;
        return this;
    }

    /**
     * The negative button is the cancel button.
     */
    public DialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        DialogParams p = (DialogParams) params;
        p.negativeButtonText = p.context.getText(R.string.cancel);
        p.negativeButtonListener = listener;
        return this;
    }
}
