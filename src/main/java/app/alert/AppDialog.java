package app.alert;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The app's alert dialog: an AppCompatDialog laid out by its DialogController.
 */
public class AppDialog extends AppCompatDialog {
    public final DialogController alert;

    public AppDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));
        this.alert = new DialogController(this);
    }

    /**
     * A theme resource id is used as given; 0 (or an attribute id) means the context's
     * alertDialogTheme.
     */
    public static int resolveDialogTheme(Context context, int theme) {
        if (((theme >>> 24) & 0xff) >= 1) {
            return theme;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alert.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        alert.title = title;
        if (alert.titleView != null) {
            alert.titleView.setText(title);
        }
    }

    /**
     * Lays the dialog out first if it is not shown yet, so the buttons exist.
     */
    public Button getButton(int which) {
        create();
        return alert.getButton(which);
    }
}
