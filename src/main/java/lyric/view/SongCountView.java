/*
 * Shows a count as a white, plural-aware quantity string in a single text view.
 */
package lyric.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SongCountView extends RelativeLayout {
    /**
     * Field initializers run after super(context), so getContext() is valid when the layout is
     * inflated into this view.
     */
    public final TextView countText = inflate(getContext(), 2131492936, this).findViewById(2131296576);

    public SongCountView(Context context) {
        super(context);

        countText.setTextColor(-1);
    }

    /**
     * i is a plurals resource id; i2 picks the plural form and is also the format argument.
     */
    public final void setCount(int i, int i2) {
        countText.setText(getResources().getQuantityString(i, i2, Integer.valueOf(i2)));
    }
}
