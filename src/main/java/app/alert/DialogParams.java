/*
 * Holds the choices for one alert dialog as plain public fields with no checks, so callers can set
 * any combination of them.
 */
package app.alert;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What an alert dialog shows, filled by the builder's callers and read once by
 * MusicLibrary.createDialog.
 */
public class DialogParams {
    public final ContextThemeWrapper context;
    /**
     * Taken from the themed context at construction, so views inflated with it use that theme.
     */
    public final LayoutInflater inflater;
    public Drawable icon;
    public CharSequence title;
    public View customTitleView;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;
    /**
     * Dialogs can be cancelled unless a caller clears this.
     */
    public boolean cancelable = true;
    public DialogInterface.OnKeyListener onKeyListener;
    public CharSequence[] items;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener onClickListener;
    public View view;
    /**
     * -1 means no row starts checked.
     */
    public int checkedItem = -1;
    /**
     * Set by setSingleChoiceItems; when true, ItemClickListener leaves the dialog open after a row
     * click.
     */
    public boolean isSingleChoice;

    public DialogParams(ContextThemeWrapper context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
