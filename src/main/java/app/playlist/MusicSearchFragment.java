/*
 * Song list for one artist, album, folder, favourites or all music, chosen by the type and entry
 * passed in the arguments bundle. onCreateView turns the type string into typeId and takes the
 * filter value and toolbar title from the matching entry. It also wires the search view, whose
 * close button and the toolbar navigation go to SearchClickListener. onNewIntent later reuses
 * typeId and filterValue to reload through LoadSongsTask.
 */
package app.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.model.AlbumCountEntry;
import app.model.SearchResult;
import app.model.SongCountEntry;

import app.text.TextJoiner;

import app.ui.CallbackDispatcher;

import text.StringUtils;

import com.cytevia.music.R;

public class MusicSearchFragment extends SongListFragment {

    public Toolbar toolbar;
    public SearchView searchView;
    public int typeId;
    public String filterValue;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_music_search, viewGroup, false);
        this.navMenu = (ImageView) inflate.findViewById(R.id.nav_menu);
        this.toolbar = (Toolbar) inflate.findViewById(R.id.tool_bar);
        this.toolbar.inflateMenu(R.menu.music_menu);
        this.toolbar.setNavigationOnClickListener(new SearchClickListener(this, 0));
        this.toolbar.setOnMenuItemClickListener(new ScanMenuListener(this));
        Menu menu = this.toolbar.getMenu();
        // The search view starts collapsed, and query changes go to a CallbackDispatcher with code
        // 6.
        this.searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        this.searchView.onActionViewCollapsed();
        this.searchView.setQueryHint(getString(R.string.playlist_name_hint));
        this.searchView.setOnQueryTextListener(new CallbackDispatcher(6, this));
        this.searchView.findViewById(R.id.search_close_btn).setOnClickListener(new SearchClickListener(this, 1));
        // getArguments must not return null here. A missing type string ends in a
        // NullPointerException with the message Name is null.
        Bundle bundle = getArguments();
        String string = bundle.getString("type");
        if (string != null) {
            char c;
            String str;
            if (string.equals("MUSIC")) {
                c = 0;
            } else if (string.equals("ARTIST")) {
                c = 1;
            } else if (string.equals("FOLDER")) {
                c = 2;
            } else if (string.equals("ALBUM")) {
                c = 3;
            } else if (string.equals("FAVOURITE")) {
                c = 4;
            } else {
                // 65535 marks an unknown type string and leads to the default branch.
                c = 65535;
            }
            switch (c) {
                case 0:
                    this.typeId = 1;
                    break;
                case 1:
                    this.typeId = 2;
                    break;
                case 2:
                    this.typeId = 4;
                    break;
                case 3:
                    this.typeId = 3;
                    break;
                case 4:
                    this.typeId = 5;
                    break;
                default:
                    // Any other string, including a differently cased one, throws
                    // IllegalArgumentException with that string appended to the message.
                    throw new IllegalArgumentException("No enum constant com.cytevia.music.db.MusicStore.Type.".concat(string));
            }
            switch (StringUtils.ordinal(this.typeId)) {
                case 1:
                    // This branch expects an AlbumCountEntry under the artist key, as
                    // ArtistListFragment sends. Its name serves as both filter and title.
                    AlbumCountEntry albumCountEntry = (AlbumCountEntry) bundle.getSerializable("artist");
                    str = albumCountEntry.name;
                    this.filterValue = str;
                    break;
                case 2:
                    // The album key must hold a SongCountEntry, as AlbumListFragment sends. The
                    // title is its name joined through TextJoiner with an empty string.
                    SongCountEntry songCountEntry = (SongCountEntry) bundle.getSerializable("album");
                    str = TextJoiner.join(new StringBuilder(), songCountEntry.name, "");
                    this.filterValue = str;
                    break;
                case 3:
                    SearchResult searchResult = (SearchResult) bundle.getSerializable("folder");
                    // Here the filter and title differ: filterValue takes the label and the title
                    // shows the keyword.
                    this.filterValue = searchResult.label;
                    str = searchResult.keyword;
                    break;
                default:
                    // Other types get an empty title and leave filterValue as it was.
                    str = "";
                    break;
            }
            this.toolbar.setTitle(str);
            return inflate;
        }
        throw new NullPointerException("Name is null");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        applyNavigationTint();
        // Detaching the query listener stops the search view from calling into this fragment after
        // its view is gone.
        this.searchView.setOnQueryTextListener(null);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        String stringExtra = intent.getStringExtra("from");
        // A missing "from" extra also triggers a reload, since equals(null) is false; logTag
        // must be non-null.
        if (!this.logTag.equals(stringExtra)) {
            // Reloads with the type and filter fixed in onCreateView.
            new LoadSongsTask(this, this.filterValue, this.typeId).execute(new Void[0]);
        }
    }
}
