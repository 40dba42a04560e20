/*
 * A keyboard editor action resubmits the current query with submit set to true, and returning true
 * consumes the event for any action id.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public final class SearchViewEditorListener implements TextView.OnEditorActionListener {
    public final SearchView searchView;

    public SearchViewEditorListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean onEditorAction(TextView outer, int action, KeyEvent event) {
        this.searchView.setQuery(this.searchView.getQuery(), true);
        return true;
    }
}
