/*
 * Shows a popup menu when its view is clicked, whatever the kind value.
 */
package app.widget;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public final class MenuClickListener implements View.OnClickListener {
    public final PopupMenu menuHelper;
    /**
     * Both switch branches call show, so kind does not change the behaviour.
     */
    public final int kind;

    public MenuClickListener(PopupMenu menuHelper, int kind) {
        this.kind = kind;
        this.menuHelper = menuHelper;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                this.menuHelper.show();
                return;
            default:
                this.menuHelper.show();

        }
    }
}
