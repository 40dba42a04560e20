/*
 * Lists timer options from a string array and puts a tinted check mark at the end of the row that
 * matches the saved "timing_play_time" preference. With no saved value, read as -1, the first row
 * is checked; otherwise a row is checked when its text contains the saved number. Holder reuse
 * means each bind must set or clear the drawable.
 */
package app.widget;

import com.cytevia.music.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui2.AppUtils;
import app.ui2.ThemeTint;

public final class TimingAdapter extends ArrayAdapter {
    public final Drawable icon;
    public final int selectedTime;
    /**
     * Field initialisers run after the super constructor, so getContext already works here; 23 dp
     * is converted to pixels once.
     */
    public final int iconSize = AppUtils.dpToPx(this.getContext(), 23);
    public final String[] items;

    public TimingAdapter(Context context) {
        super(context, -1);
        this.icon = ThemeTint.tintDrawable(context, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.getContext(), R.drawable.ic_check));
        // -1 stands for no saved time.
        this.selectedTime = AppUtils.getPreferences(context).getInt("timing_play_time", -1);
        this.items = context.getResources().getStringArray(R.array.timing_options);
        this.addAll(this.items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TimingItemHolder holder;
        if (convertView == null) {
            holder = new TimingItemHolder();
            convertView = View.inflate(this.getContext(), R.layout.simple_text_item_text_size, null);
            holder.label = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (TimingItemHolder) convertView.getTag();
        }

        holder.label.setText((CharSequence) this.getItem(position));
        Drawable checkIcon = this.icon;
        int size = this.iconSize;
        int time = this.selectedTime;
        if (time == -1 && position == 0) {
            // The drawable needs bounds before setCompoundDrawables; one shared drawable serves
            // all rows.
            checkIcon.setBounds(0, 0, size, size);
            holder.label.setCompoundDrawables(null, null, checkIcon, null);
        } else {
            // The match is on text: with a saved time of 30, each option whose label contains "30"
            // gets the check.
            if (((String) this.getItem(position)).contains(time + "")) {
                checkIcon.setBounds(0, 0, size, size);
                holder.label.setCompoundDrawables(null, null, checkIcon, null);
                return convertView;
            }

            // Clears a check left on a recycled view.
            holder.label.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }
}
