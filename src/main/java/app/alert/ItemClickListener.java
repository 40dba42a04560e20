package app.alert;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands an alert dialog's list click to the params' listener; a plain list closes the dialog, a
 * single-choice list stays open.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final DialogController controller;

    public ItemClickListener(DialogParams params, DialogController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.onClickListener.onClick(controller.dialog, position);
        if (!params.isSingleChoice) {
            controller.dialog.dismiss();
        }
    }
}
