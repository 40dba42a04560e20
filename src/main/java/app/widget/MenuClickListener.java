package app.widget;

import android.view.View;

import app.menu.MenuPopup;
import app.popup.LyricsLoader;

/**
 * Opens the popup menu held by menuHelper when its view is tapped.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final LyricsLoader menuHelper;
    public final int kind;

    public MenuClickListener(LyricsLoader menuHelper, int kind) {
        this.kind = kind;
        this.menuHelper = menuHelper;
    }

    @Override
    public final void onClick(View view) {
        // Every kind does the same thing. A popup that is already showing is left alone, and one
        // without an anchor throws.
        switch (kind) {
            case 0:
                MenuPopup popup = (MenuPopup) this.menuHelper.helper;
                if (!popup.isShowing()) {
                    if (popup.anchor == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }

                    popup.show(0, 0, false, false);
                }

                return;
            default:
                popup = (MenuPopup) this.menuHelper.helper;
                if (!popup.isShowing()) {
                    if (popup.anchor == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }

                    popup.show(0, 0, false, false);
                }

        }
    }
}
