/*
 * Lists the sleep-time choices from a string array and marks the one matching the saved sleep time
 * with a theme-tinted check icon on the right. getSleepTime turns a chosen position back into
 * minutes. Position 0 maps to -1, the same value getView treats as position 0 being selected.
 */
package com.cytevia.greenmusic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;

public class SleepTimerAdapter extends ArrayAdapter {

    public Drawable checkedIcon;
    /**
     * 23dp converted to pixels and used as both the width and height of the icon bounds.
     */
    public final int checkIconWidth = Utils.dip2px(getContext(), 23);
    public final int sleepTime;
    public final String[] sleepTimes;

    public SleepTimerAdapter(Context context) {
        super(context, -1);
        checkedIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_checked_primary);
        checkedIcon = TintUtils.getTintDrawable(context, checkedIcon);
        // Read once, so the check mark does not move until a new adapter is built.
        sleepTime = SettingPreferences.getSleepTime(context);
        sleepTimes = context.getResources().getStringArray(R.array.sleep_times);
        addAll(sleepTimes);
    }

    public int getSleepTime(int position) {
        if (position == 0) {
            return -1;
        } else {
            // the first two characters of each entry hold the minutes
            String timeStr = sleepTimes[position];
            // Each entry after the first must start with two digits: one beginning "30" gives 30,
            // and anything else throws NumberFormatException.
            return Integer.parseInt(timeStr.substring(0, 2));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_sleep_time, null);
            holder.time = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setText((String) getItem(position));

        if (sleepTime == -1 && position == 0) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set before
            // attaching it. One drawable instance is shared by every checked row.
            checkedIcon.setBounds(0, 0, checkIconWidth, checkIconWidth);
            holder.time.setCompoundDrawables(null, null, checkedIcon, null);
        } else {
            // Matching is by substring: with sleepTime 30, any entry containing "30" gets the
            // icon. When sleepTime is -1, rows after the first look for "-1".
            if (((String) getItem(position)).contains(sleepTime + "")) {
                checkedIcon.setBounds(0, 0, checkIconWidth, checkIconWidth);
                holder.time.setCompoundDrawables(null, null, checkedIcon, null);
            } else {
                // Clears any icon a recycled row may still carry.
                holder.time.setCompoundDrawables(null, null, null, null);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView time;
    }

}
