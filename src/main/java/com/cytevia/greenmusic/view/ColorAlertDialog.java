/*
 * Material dialog builder that follows the theme color. Single-choice lists from an array resource
 * are shown through ColorCheckItemAdapter with the given item checked, and the button text is
 * tinted once the dialog is shown.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cytevia.greenmusic.adapter.ColorCheckItemAdapter;
import com.cytevia.greenmusic.util.TintUtils;

public class ColorAlertDialog {

    /**
     * 可以根据主题色变化的决策条
     */
    public static class Builder extends MaterialAlertDialogBuilder {

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        public MaterialAlertDialogBuilder setSingleChoiceItems(int arrayId, int checkedItem, final DialogInterface.OnClickListener listener) {
            return setAdapter(new ColorCheckItemAdapter(getContext(), arrayId, checkedItem), listener);
        }

        @Override
        public AlertDialog show() {
            // Tinting comes after super.show() because the dialog's buttons exist only once
            // showing has created the dialog.
            AlertDialog dialog = super.show();
            TintUtils.tintAlertDialogBtnTextColor(dialog);
            return dialog;
        }
    }
}
