/*
 * Holds a title and a subtitle TextView for one list row.
 */
package app.playlist;

import android.widget.TextView;

public final class PairViewHolder {
    public TextView titleView;
    public TextView subtitleView;
}
