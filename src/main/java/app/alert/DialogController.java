/*
 * Builds the dialog's view from fields filled in beforehand. installContent, run from
 * AppDialog.onCreate, sets AppCompat's alert layout and then fills the title, content, custom and
 * button panels in that order, hiding each panel that has nothing to show. Buttons are kept in
 * three parallel arrays indexed by -which - 1, so setButton has to come before installContent, and
 * getButton returns a button only after it has run.
 */
package app.alert;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lays out an AppDialog on AppCompat's alert layout: title or custom title, message or item list,
 * custom view and up to three buttons. The builder sets the fields before the dialog is shown.
 */
public class DialogController {
    /**
     * The dialog being laid out; every button passes it to its listener and then dismisses it.
     */
    public final AppDialog dialog;
    public final int listLayout = androidx.appcompat.R.layout.abc_select_dialog_material;
    public final int listItemLayout = androidx.appcompat.R.layout.select_dialog_item_material;
    public final int singleChoiceItemLayout = androidx.appcompat.R.layout.select_dialog_singlechoice_material;
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public ListView listView;
    public ListAdapter adapter;
    /**
     * Row to check and scroll to in the list; -1 or any other negative value checks nothing.
     */
    public int checkedItem = -1;
    public View view;
    public boolean viewSpacingSpecified;
    /**
     * Slot 0 is positive, 1 negative and 2 neutral; a null or empty text hides that button.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private final Button[] buttons = new Button[3];

    public DialogController(AppDialog dialog) {
        this.dialog = dialog;
        // The feature is requested here in the constructor because window features must be
        // requested before setContentView, which only runs later in installContent.
        dialog.supportRequestWindowFeature(1);
    }

    /**
     * which is -1 positive, -2 negative or -3 neutral.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Maps which to a slot: -1 gives 0, -2 gives 1 and -3 gives 2; any other value falls
        // outside the arrays and throws.
        buttonTexts[-which - 1] = text;
        buttonListeners[-which - 1] = listener;
    }

    public Button getButton(int which) {
        // Null until installContent has run, which is why AppDialog.getButton calls create()
        // first.
        return buttons[-which - 1];
    }

    public void installContent() {
        dialog.setContentView(androidx.appcompat.R.layout.abc_alert_dialog_material);
        ViewGroup topPanel = dialog.findViewById(androidx.appcompat.R.id.topPanel);
        titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        iconView = dialog.findViewById(android.R.id.icon);
        // A custom title replaces the whole top panel and wins over title and icon; the icon is
        // shown only beside a non-empty text title.
        if (customTitleView != null) {
            topPanel.removeAllViews();
            topPanel.addView(customTitleView, new ViewGroup.LayoutParams(-1, -2));
        } else if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        } else {
            topPanel.setVisibility(View.GONE);
        }

        ViewGroup contentPanel = dialog.findViewById(androidx.appcompat.R.id.contentPanel);
        View scrollView = dialog.findViewById(androidx.appcompat.R.id.scrollView);
        messageView = dialog.findViewById(android.R.id.message);
        // A message wins over a list: when both are set, the list is never added. The caller
        // creates the list view; only its adapter is attached here.
        if (message != null) {
            messageView.setText(message);
        } else if (listView != null) {
            scrollView.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            // For example, checkedItem 2 checks the third row and scrolls it into view.
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            contentPanel.addView(listView, new ViewGroup.LayoutParams(-1, -1));
        } else {
            contentPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = dialog.findViewById(androidx.appcompat.R.id.customPanel);
        if (view != null) {
            FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
            custom.addView(view, new ViewGroup.LayoutParams(-1, -1));
        } else {
            customPanel.setVisibility(View.GONE);
        }

        // The ids are in slot order, so button1 is positive, button2 negative and button3 neutral.
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        boolean anyButton = false;
        for (int i = 0; i < 3; i++) {
            // which and listener are captured per button at this point, so a setButton call after
            // installContent changes no click.
            final int which = -i - 1;
            final DialogInterface.OnClickListener listener = buttonListeners[i];
            buttons[i] = dialog.findViewById(ids[i]);
            if (TextUtils.isEmpty(buttonTexts[i])) {
                buttons[i].setVisibility(View.GONE);
                continue;
            }
            anyButton = true;
            buttons[i].setText(buttonTexts[i]);
            // The listener runs before dismiss, and the dialog is dismissed even when no listener
            // was given.
            buttons[i].setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
        // With no visible button, the whole button bar is hidden.
        if (!anyButton) {
            dialog.findViewById(androidx.appcompat.R.id.buttonPanel).setVisibility(View.GONE);
        }
    }
}
