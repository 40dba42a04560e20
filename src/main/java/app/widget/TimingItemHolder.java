/*
 * Caches the row's TextView, which is the whole inflated row.
 */
package app.widget;

import android.widget.TextView;

public final class TimingItemHolder {
    public TextView label;
}
