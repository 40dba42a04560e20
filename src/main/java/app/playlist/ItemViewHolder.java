/*
 * Holds the title, artist and icon views of one list row.
 */
package app.playlist;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView title;
    public TextView artist;
    public ImageView icon;
}
