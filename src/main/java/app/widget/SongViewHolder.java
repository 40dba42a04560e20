/*
 * Caches the views of one play-queue row so PlayQueueAdapter can rebind a recycled row without
 * looking them up again.
 */
package app.widget;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SongViewHolder {
    public RelativeLayout container;
    public ImageView checkIcon;
    public ImageView repeatIcon;
    public ImageView playingIcon;
    public ImageView playingBitmap;
    public TextView indexText;
    public TextView titleText;
    public TextView artistText;
}
