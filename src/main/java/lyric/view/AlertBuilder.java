/*
 * Builds dialogs through DialogBuilder and applies ThemeTint to the buttons of each dialog that
 * create returns, so callers get the tint without an extra call.
 */
package lyric.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import app.alert.AppDialog;
import app.alert.DialogParams;
import app.dialog.DialogBuilder;
import app.ui2.ThemeTint;
import app.widget.CheckedListAdapter;

public final class AlertBuilder extends DialogBuilder {
    public AlertBuilder(Context context) {
        super(context);
    }

    @Override
    public final AppDialog create() {
        AppDialog dialog = super.create();
        ThemeTint.tintDialogButtons(dialog);
        return dialog;
    }

    /**
     * Sets a CheckedListAdapter, built from the params' themed context and both ints, as the item
     * list with onClickListener for taps. It returns this for chaining.
     */
    public final DialogBuilder addItem(int i, int i2, DialogInterface.OnClickListener onClickListener) {
        ContextThemeWrapper context = ((DialogParams) params).context;
        setAdapter(new CheckedListAdapter(context, i, i2), onClickListener);
        return this;
    }
}
