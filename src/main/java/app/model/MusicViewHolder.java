/*
 * Plain holder for one row's views: cover, title and subtitle text, favourite and more icons, and
 * a divider.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MusicViewHolder {
    public View coverView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView favouriteIcon;
    public View divider;
    public ImageView moreIcon;
}
