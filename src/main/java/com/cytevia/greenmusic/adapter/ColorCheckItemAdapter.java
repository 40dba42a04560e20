/*
 * Shows a string-array resource as a list of checkable rows in which only the row at checkedItem
 * is checked. Each row's left check drawable is tinted with the theme colour. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.cytevia.greenmusic.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.TintUtils;

public class ColorCheckItemAdapter extends ArrayAdapter {

    /**
     * Position of the checked row. It is compared with each position at bind time, so a new value
     * shows on the next redraw.
     */
    public int checkedItem;

    public ColorCheckItemAdapter(Context context, int resourceId, int checkedItem) {
        super(context, -1);
        this.checkedItem = checkedItem;
        String[] array = context.getResources().getStringArray(resourceId);
        addAll(array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_setting_check, null);
            holder = new ViewHolder();
            holder.checkItem = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkItem.setText((CharSequence) getItem(position));
        holder.checkItem.setChecked(checkedItem == position);
        Drawable[] drawables = holder.checkItem.getCompoundDrawables();
        // Index 0 is the left compound drawable, so the row layout must supply one or
        // setColorFilter throws a NullPointerException.
        Drawable check = drawables[0];
        check.setColorFilter(TintUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        // The drawable already has bounds from the layout, so setCompoundDrawables can reuse it
        // without setting them again.
        holder.checkItem.setCompoundDrawables(check, null, null, null);

        return convertView;
    }

    public static class ViewHolder {
        public CheckedTextView checkItem;
    }
}
