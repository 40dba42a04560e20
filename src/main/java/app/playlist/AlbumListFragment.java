/*
 * Shows albums with a count footer, narrows them by name and opens the songs of the tapped album.
 * A LoadTask with code 1 does the loading for this fragment. filter switches visibleItems between
 * allItems and a filtered copy, and updates the footer and adapter once an adapter exists.
 * onItemClick indexes visibleItems, so that list must match the adapter's rows.
 */
package app.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import app.task.LoadTask;

import app.listener.MediaListAdapter;

import app.model.SongCountEntry;

import app.ui2.AppUtils;

import com.cytevia.music.R;

import lyric.view.SongCountView;

import app.fragment.PlayerFragment;

public class AlbumListFragment extends PlayerFragment implements AdapterView.OnItemClickListener {

    public ArrayList visibleItems;
    public ArrayList allItems;
    public ListView listView;
    public SongCountView footerView;
    public MediaListAdapter adapter;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_album_list, viewGroup, false);
        this.footerView = new SongCountView(getContext());
        this.listView = (ListView) inflate.findViewById(R.id.content_ls);
        ListView listView = this.listView;
        View view = new View(getContext());
        // A blank spacer footer goes first, then the count footer, which is added as not
        // selectable and with no data.
        listView.addFooterView(view);
        this.listView.addFooterView(this.footerView, null, false);
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ListView listView = this.listView;
        if (listView != null) {
            // Drops the list's references to this fragment as listener and to the adapter once the
            // view is gone.
            listView.setOnItemClickListener(null);
            this.listView.setAdapter(null);
        }
    }

    @Override
    public final void loadData() {
        new LoadTask(1, this).execute(new Void[0]);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Reloads only after a first load has happened.
        if (loaded) {
            loadData();
        }
    }

    public final void filter(String str) {
        // Returns early when all items are already shown and the query is empty, or when nothing
        // has been loaded yet.
        if (this.visibleItems == this.allItems && TextUtils.isEmpty(str) || this.allItems == null) {
            return;
        }
        String trim = str.trim().toLowerCase();
        if (TextUtils.isEmpty(trim)) {
            // Keeping the very same list object lets the identity check above skip the next empty
            // query.
            this.visibleItems = this.allItems;
        } else {
            ArrayList arrayList = new ArrayList();
            for (Iterator it = this.allItems.iterator(); it.hasNext(); ) {
                SongCountEntry songCountEntry = (SongCountEntry) it.next();
                // Matches by substring, ignoring case: the query " Rock" becomes "rock" and keeps
                // "Classic Rock".
                if (songCountEntry.name.toLowerCase().contains(trim)) {
                    arrayList.add(songCountEntry);
                }
            }
            this.visibleItems = arrayList;
        }
        if (this.adapter != null) {
            this.footerView.setCount(R.plurals.number_of_albums, this.visibleItems.size());
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        Bundle bundle = new Bundle();
        // MusicSearchFragment maps type ALBUM to typeId 3 and reads this entry back under the
        // album key.
        bundle.putString("type", "ALBUM");
        bundle.putSerializable("album", (Serializable) this.visibleItems.get(pos));

        MusicSearchFragment searchFragment = new MusicSearchFragment();
        searchFragment.setArguments(bundle);

        DetailContainerFragment mainFrame = new DetailContainerFragment();
        mainFrame.detailFragment = searchFragment;
        openFragment(mainFrame);
        AppUtils.hideSoftKeyboard(getActivity());
    }
}
