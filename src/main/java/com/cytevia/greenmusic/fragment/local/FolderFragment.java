/*
 * Shows the device's music folders in a list, each row giving a folder name, a song count and a
 * path, with a footer showing the total. lazyLoad starts LoaderMusicTask, which queries folders
 * off the main thread and then, on the main thread, stores the result in both folders and
 * backupFolders before attaching a FolderListAdapter. filter narrows folders from backupFolders by
 * a case-insensitive match on the folder name. The adapter always reads folders, so the list shows
 * whichever array filter last set. Tapping a row opens that folder's songs as a new page pushed on
 * the back stack.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.FootView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件夹列表
 */
public class FolderFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public ListView mListView;

    /**
     * Array read by the adapter and by item clicks; it is either the same array as backupFolders
     * or a filtered copy of it.
     */
    public Folder[] folders;
    public FolderListAdapter mListAdapter;
    public FootView mFootView;
    /**
     * Full result of the last successful load; filter always narrows from this array, never from
     * folders.
     */
    public Folder[] backupFolders;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131492941, container, false);
        mFootView = new FootView(getContext());
        mListView = (ListView) view.findViewById(2131296578);
        // Two footers are added: first a plain empty view, then the FootView that shows the count,
        // which is added as not selectable.
        mListView.addFooterView(new View(getContext()));
        mListView.addFooterView(mFootView, null, false);
        return view;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // A new task is created for each load because an AsyncTask instance can be executed only
        // once.
        LoaderMusicTask loaderMusicTask = new LoaderMusicTask();
        loaderMusicTask.execute();
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // The reload runs only when isInited reports true; otherwise the request is dropped.
        if (!isInited()) {
            return;
        }
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener and the adapter so the list keeps no references to this fragment
        // or its adapter.
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
        }
    }

    public void filter(String query) {
        //ListView 源数据相同即返回
        if ((folders == backupFolders && TextUtils.isEmpty(query)) || backupFolders == null) {
            return;
        }
        // Matching ignores case and surrounding spaces: the query "  Rock " becomes "rock" and
        // matches a folder named "Classic ROCK".
        query = query.trim().toLowerCase();
        if (TextUtils.isEmpty(query)) {
            folders = backupFolders;
        } else {
            ArrayList<Folder> list = new ArrayList<>();
            for (Folder folder : backupFolders) {
                String f = folder.folder.toLowerCase();
                if (f.contains(query)) {
                    list.add(folder);
                }
            }
            // The filtered result is a new array; backupFolders is left untouched, so clearing the
            // query brings back every folder.
            folders = list.toArray(new Folder[list.size()]);
        }

        // The footer count and the list refresh only after an adapter exists, which is once a load
        // has finished.
        if (mListAdapter != null) {
            mFootView.setSize(2131755010, folders.length);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("type", MusicStore.Type.FOLDER.name());
        // position indexes the current, possibly filtered, folders array, so the folder passed on
        // is the one shown in that row.
        bundle.putSerializable("folder", folders[position]);
        SectionMusicFragment sectionMusicFragment = new SectionMusicFragment();
        sectionMusicFragment.setArguments(bundle);
        // The section list is wrapped in a LocalHostFragment, which shows it as the only page of
        // its pager, before being pushed on the back stack.
        LocalHostFragment localHostFragment = new LocalHostFragment();
        localHostFragment.setFragment(sectionMusicFragment);
        addToBackStack(localHostFragment);
        Utils.hideSoftKeyboard(getActivity());
    }

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the background thread and read in onPostExecute; it stays null if the query
         * returns null.
         */
        private Folder[] loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the map's values are kept, in the map's iteration order.
            HashMap<String, Folder> folderHashMap = MusicManager.getInstance().queryFolder(getContext());
            if (folderHashMap != null) {
                loaded = folderHashMap.values().toArray(new Folder[folderHashMap.size()]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops if the fragment was detached during loading, because its views and context are
            // then not usable.
            if (!isAdded()) {
                return;
            }
            // A null result keeps any earlier arrays, so a failed reload leaves the previous list
            // in place; with no earlier list, nothing is shown.
            if (loaded != null) {
                folders = loaded;
                backupFolders = loaded;
            }
            if (folders == null) {
                return;
            }
            // A new adapter is set on every load, which rebuilds the list from the top.
            mListAdapter = new FolderListAdapter();
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(FolderFragment.this);
            mFootView.setSize(2131755010, folders.length);
        }
    }

    public class FolderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.length;
        }

        @Override
        public Folder getItem(int i) {
            return folders[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated only when no old one is offered, and the
            // ViewHolder stored as its tag avoids repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), 2131492942, null);
                holder.folder = (TextView) convertView.findViewById(2131296587);
                holder.songs = (TextView) convertView.findViewById(2131296589);
                holder.folderPath = (TextView) convertView.findViewById(2131296588);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Folder folder = getItem(position);

            holder.folder.setText(folder.folder);
            // The plural form is chosen by folder.songs, and the same number is filled in as the
            // format argument.
            holder.songs.setText(getResources().getQuantityString(2131755011, folder.songs, folder.songs));
            holder.folderPath.setText(folder.folderPath);

            return convertView;
        }
    }

    /**
     * Holds the three text views of one row.
     */
    public static class ViewHolder {
        public TextView folder;
        public TextView songs;
        public TextView folderPath;
    }
}
