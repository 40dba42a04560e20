/*
 * Lists folders loaded by LoadTask and filters them by name. allFolders keeps the full result and
 * shownFolders the current selection from it. The footer count reads the shown array, and so does
 * a tap. A tap opens a DetailContainerFragment whose detailFragment is a MusicSearchFragment
 * carrying the tapped folder.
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

import com.cytevia.music.R;

import java.util.ArrayList;

import app.fragment.PlayerFragment;
import app.listener.MediaListAdapter;
import app.model.SearchResult;
import app.task.LoadTask;
import app.ui2.AppUtils;
import lyric.view.SongCountView;

public class FolderFragment extends PlayerFragment implements AdapterView.OnItemClickListener {
    public SearchResult[] allFolders;   // 完整数据源
    public SearchResult[] shownFolders; // 当前展示（可能是过滤后的子集）
    public MediaListAdapter folderAdapter;
    public ListView folderList;
    public SongCountView countFooter;

    @Override
    public final void loadData() {
        new LoadTask(3, this).execute(new Void[0]);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // While loaded is false the intent is ignored and no reload starts.
        if (!loaded) {
            return;
        }
        loadData();
    }

    /**
     * 按文件夹名过滤。query 为空或只有空白字符 -> 展示全部；否则按关键字忽略大小写匹配。
     */
    public final void filterFolders(String query) {

        // Nothing to do when the full array is already shown and the query is empty.
        if (shownFolders == allFolders && TextUtils.isEmpty(query)) {
            return;
        }
        // Before data arrives there is nothing to filter.
        if (allFolders == null) {
            return;
        }

        // Example: " Rock " becomes "rock" and keeps a folder named "Classic Rock". A query of
        // only spaces trims to empty and restores the full array.
        String key = query.trim().toLowerCase();
        if (TextUtils.isEmpty(key)) {
            shownFolders = allFolders;
        } else {

            ArrayList sub = new ArrayList();
            for (SearchResult r : allFolders) {
                String name = r.keyword.toLowerCase();
                if (name.contains(key)) {
                    sub.add(r);
                }
            }
            shownFolders = (SearchResult[]) sub.toArray(new SearchResult[sub.size()]);
        }
        // Before the adapter exists, the footer and list are left untouched and only shownFolders
        // changes.
        if (folderAdapter != null) {
            countFooter.setCount(R.plurals.folders_count, shownFolders.length);
            folderAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Bundle arg = new Bundle();
        arg.putString("type", "FOLDER");
        // position indexes shownFolders, so a tap while filtered opens the filtered entry rather
        // than the one at that index in allFolders.
        arg.putSerializable("folder", shownFolders[position]);
        MusicSearchFragment fragment = new MusicSearchFragment();
        fragment.setArguments(arg);
        DetailContainerFragment container = new DetailContainerFragment();
        container.detailFragment = fragment;
        openFragment(container);
        // Hides any open soft keyboard after the new screen is requested.
        AppUtils.hideSoftKeyboard(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        countFooter = new SongCountView(getContext());

        folderList = (ListView) view.findViewById(R.id.music_list);
        folderList.addFooterView(new View(getContext()));
        // The blank view goes first, then the count footer. The count footer is added as not
        // selectable, so it cannot be tapped.
        folderList.addFooterView(countFooter, null, false);
        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (folderList != null) {
            folderList.setOnItemClickListener(null);
            folderList.setAdapter(null);
        }
    }
}
