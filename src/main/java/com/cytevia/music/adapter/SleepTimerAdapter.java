/*
 * Lists the sleep-timer choices from a string array resource and marks the one matching the saved
 * sleep time with a tinted check icon at the end of its row. Position 0 stands for no timer (-1),
 * and the other rows carry their minutes in their first two characters.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Utils;

public class SleepTimerAdapter extends ArrayAdapter {

	public Drawable checkedIcon;
	/**
	 * Side of the square check icon in pixels, converted from 23 dp.
	 */
	public final int checkIconWidth = Utils.dip2px(getContext(),23);
	/**
	 * Read once at construction, so rows are checked against this value and not against later
	 * changes to the setting.
	 */
	public final int sleepTime;
	public final String[] sleepTimes;

	public SleepTimerAdapter(Context context) {
		super(context, -1);
		checkedIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_check);
		checkedIcon = TintUtils.getTintDrawable(context, checkedIcon);
		sleepTime = SettingPreferences.getSleepTime(context);
		sleepTimes = context.getResources().getStringArray(R.array.timing_stop_play);
		addAll(sleepTimes);
	}

	/**
	 * Row 0 gives -1; other rows parse their first two characters, so an entry starting with "30"
	 * returns 30, and one whose first two characters are not an integer throws.
	 */
	public int getSleepTime(int position) {
		if (position == 0) {
			return -1;
		} else {
			return Integer.parseInt(sleepTimes[position].substring(0, 2));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_timing_play, null);
			holder.time = ((TextView) convertView);
			convertView.setTag(holder);
		} else {
			holder = ((ViewHolder) convertView.getTag());
		}
		holder.time.setText(((CharSequence) getItem(position)));

		// Row 0 is checked only when no timer is saved.
		if (sleepTime == -1 && position == 0) {
			checkedIcon.setBounds(0, 0, checkIconWidth, checkIconWidth);
			holder.time.setCompoundDrawables(null, null, checkedIcon,
					null);
		} else {
			// Other rows match by substring: the row is checked when its text contains the decimal
			// form of sleepTime.
			if (((String) getItem(position)).contains("" + sleepTime)) {
				checkedIcon.setBounds(0, 0, checkIconWidth, checkIconWidth);
				holder.time.setCompoundDrawables(null, null, checkedIcon,
						null);
			} else {
				holder.time.setCompoundDrawables(null, null, null, null);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView time;
	}

}
