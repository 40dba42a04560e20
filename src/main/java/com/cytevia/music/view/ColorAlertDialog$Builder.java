/*
 * Material dialog builder that draws single-choice lists with ColorCheckItemAdapter instead of the
 * default list, and recolors the button text through TintUtils each time the dialog is shown.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cytevia.music.adapter.ColorCheckItemAdapter;
import com.cytevia.music.util.TintUtils;

public class ColorAlertDialog$Builder extends MaterialAlertDialogBuilder {
    public ColorAlertDialog$Builder(Context context) {
        super(context);
    }

    @Override
    public MaterialAlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
        // Only the resource-array overload is replaced: the checked index goes to the adapter, and
        // clicks reach the listener through setAdapter.
        ColorCheckItemAdapter adapter = new ColorCheckItemAdapter(getContext(), itemsId, checkedItem);
        return setAdapter(adapter, listener);
    }

    @Override
    public AlertDialog show() {
        final AlertDialog dialog = super.show();
        // Tinting follows super.show, because the dialog's buttons exist only once it has been
        // shown.
        TintUtils.tintAlertDialogBtnTextColor(dialog);
        return dialog;
    }
}
