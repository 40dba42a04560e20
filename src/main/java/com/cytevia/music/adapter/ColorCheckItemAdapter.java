/*
 * Backs a single-choice list with the strings of an array resource. Rows are reused through
 * ViewHolder; the row whose index equals checkedItem is checked, and each row's left compound
 * drawable is tinted with the theme color.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.TintUtils;

public class ColorCheckItemAdapter extends ArrayAdapter {
    /**
     * Compared by index in getView, so a value outside 0..count-1 leaves no row checked.
     */
    public int checkedItem;

    public ColorCheckItemAdapter(Context context, int arrayResId, int checkedItem) {
        // -1 is passed as the layout id because getView inflates its own row layout.
        super(context, -1);
        this.checkedItem = checkedItem;
        addAll(context.getResources().getStringArray(arrayResId));
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.dialog_single_check_item, null);
            viewHolder.checkItem = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.checkItem.setText((CharSequence) getItem(position));
        viewHolder.checkItem.setChecked(checkedItem == position);
        // Only the left drawable (index 0) is tinted with SRC_IN, which keeps its shape in the
        // theme color; setCompoundDrawables reapplies it with the other three slots set to null.
        Drawable[] drawables = viewHolder.checkItem.getCompoundDrawables();
        drawables[0].setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        viewHolder.checkItem.setCompoundDrawables(drawables[0], null, null, null);

        return convertView;
    }

    public static class ViewHolder {
        public CheckedTextView checkItem;
    }
}
