package app.alert;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The list adapter of an alert dialog's items: one row layout per item, ids are positions.
 */
public class ItemAdapter extends ArrayAdapter<CharSequence> {
    public ItemAdapter(Context context, int resource, CharSequence[] items) {
        super(context, resource, android.R.id.text1, items);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
