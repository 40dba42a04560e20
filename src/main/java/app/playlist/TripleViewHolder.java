/*
 * Holds title and subtitle TextViews plus a CheckBox for one row.
 */
package app.playlist;

import android.widget.CheckBox;
import android.widget.TextView;

public final class TripleViewHolder {
    public TextView title;
    public TextView subtitle;
    public CheckBox checkBox;
}
