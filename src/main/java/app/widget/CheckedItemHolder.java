/*
 * Caches a row's CheckedTextView so CheckedListAdapter skips repeated view lookups.
 */
package app.widget;

import android.widget.CheckedTextView;

public final class CheckedItemHolder {
    public CheckedTextView checkedText;
}
