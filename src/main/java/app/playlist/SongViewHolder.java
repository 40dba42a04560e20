/*
 * Holds the title, artist and album text views of one song row.
 */
package app.playlist;

import android.widget.TextView;

public final class SongViewHolder {
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
}
