package app.action;

import android.view.View;

import app.model.MusicViewHolder;
import app.playlist.ConfirmFragment;
import app.playlist.TripleViewHolder;
import app.fragment.PlayerFragment;

/**
 * Click handler of the list screens, one class chosen by kind: 10 the divider of a song row opens
 * the row's menu, 11 to 13 the toolbar's back button closes the page, 14 a picker row toggles its
 * check box, 15 the scan page's back button closes its activity.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 10:
                ((MusicViewHolder) target).moreIcon.performClick();
                return;
            case 11:
            case 12:
            case 13:
                ((PlayerFragment) target).goBack();
                return;
            case 14:
                ((TripleViewHolder) target).checkBox.performClick();
                return;
            default:
                ((ConfirmFragment) target).getActivity().finish();
        }
    }
}
