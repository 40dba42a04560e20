/*
 * Shows a string-array resource as a single-choice list with one fixed position checked, and tints
 * each row's left drawable with the theme colour. Rows reuse recycled views through
 * CheckedItemHolder, so getView sets every shown property on each bind.
 */
package app.widget;

import com.cytevia.music.R;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import app.ui2.ThemeTint;

public final class CheckedListAdapter extends ArrayAdapter {
    public final int checkedPosition;

    public CheckedListAdapter(ContextThemeWrapper wrapper, int arrayRes, int checkedPosition) {
        // The resource id -1 is never used, because getView inflates its own layout.
        super(wrapper, -1);
        this.checkedPosition = checkedPosition;
        this.addAll(wrapper.getResources().getStringArray(arrayRes));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CheckedItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.getContext(), R.layout.checked_text_item, null);
            holder = new CheckedItemHolder();
            holder.checkedText = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (CheckedItemHolder) convertView.getTag();
        }

        holder.checkedText.setText((CharSequence) this.getItem(position));
        // Only the row whose index equals checkedPosition is checked; a position outside the list
        // checks none.
        holder.checkedText.setChecked(this.checkedPosition == position);
        Drawable[] drawables = holder.checkedText.getCompoundDrawables();
        // Index 0 is the left drawable, and SRC_IN recolours it to the theme colour while keeping
        // its shape.
        drawables[0].setColorFilter(ThemeTint.themeColor(this.getContext()), PorterDuff.Mode.SRC_IN);
        // Passing null for the other sides leaves only the tinted left drawable on the row.
        holder.checkedText.setCompoundDrawables(drawables[0], null, null, null);
        return convertView;
    }
}
