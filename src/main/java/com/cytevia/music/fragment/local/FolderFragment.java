/*
 * Shows the device's music folders in a list with a count footer and narrows that list by search
 * text. lazyLoad starts LoaderMusicTask, which queries folders from MusicManager off the main
 * thread and then, on the main thread, puts the result into both folders and backupFolders and
 * builds the adapter and click listener. filter rebuilds folders from backupFolders by a
 * case-insensitive match on the folder name, while backupFolders keeps the full set. The adapter
 * reads the folders field on every call, so each reassignment is followed by notifyDataSetChanged.
 * Tapping a row opens a SectionMusicFragment for that folder on the back stack.
 */
package com.cytevia.music.fragment.local;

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

import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.R;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.db.MusicStore;
import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.model.Folder;
import com.cytevia.music.util.Utils;
import com.cytevia.music.view.FootView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FolderFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public ListView mListView;
    public FootView mFootView;

    /**
     * The array currently shown; the adapter and onItemClick index into it, so list positions
     * refer to this array and not to backupFolders.
     */
    public Folder[] folders;
    /**
     * The full loaded set; filter compares it by reference with folders to tell whether the list
     * is unfiltered.
     */
    public Folder[] backupFolders;
    public FolderListAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.local_music_folder, container, false);

        mFootView = new FootView(getContext());
        mListView = root.findViewById(R.id.local_listview);
        mListView.addFooterView(new View(getContext()));
        // The FootView is added last and as non-selectable, below a blank footer view; it shows
        // the folder count.
        mListView.addFooterView(mFootView, null, false);

        return root;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Each call starts a new task, and the folder array it produces replaces both fields when
        // it finishes.
        new LoaderMusicTask().execute();
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Before the fragment reports itself initialised, no reload is started here.
        if (isInited()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
        }
    }

    public void filter(String text) {
        // Since && binds tighter than ||, this returns when nothing has loaded yet, or when the
        // list is already unfiltered and the text is empty.
        if (folders == backupFolders && TextUtils.isEmpty(text)
                || backupFolders == null) {
            return;
        }
        // Example: the text " MUS " becomes "mus", so with folders named "Music" and "Download"
        // only "Music" is kept.
        text = text.trim().toLowerCase();
        if (TextUtils.isEmpty(text)) {
            folders = backupFolders;
        } else {
            List<Folder> result = new ArrayList<>();
            for (Folder folder : backupFolders) {
                if (folder.folder.toLowerCase().contains(text)) {
                    result.add(folder);
                }
            }
            folders = result.toArray(new Folder[result.size()]);
        }
        // Before the first load finishes there is no adapter, so only the field changes; a load
        // finishing later then replaces folders with the full array.
        if (mListAdapter != null) {
            mFootView.setSize(R.plurals.local_folder_num, folders.length);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle arg = new Bundle();
        arg.putString("type", MusicStore.Type.FOLDER.name());
        // The tapped folder is passed whole as a Serializable, together with the FOLDER type name,
        // for the section screen to query its songs.
        Folder folder = folders[position];
        arg.putSerializable("folder", folder);
        Fragment fragment = new SectionMusicFragment();
        fragment.setArguments(arg);
        addToBackStack(fragment);
        Utils.hideSoftKeyboard(getActivity());
    }

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the query
         * returns null.
         */
        private Folder[] loaded;

        @Override
        public Void doInBackground(Void... voids) {
            // This local map shadows the folders field inside this method only.
            HashMap<String, Folder> folders = MusicManager.getInstance().queryFolder(getContext());
            if (folders != null) {
                Collection<Folder> values = folders.values();
                // The order follows HashMap iteration and is unspecified. The array is handed to
                // both fields on the main thread in onPostExecute.
                loaded = values.toArray(new Folder[values.size()]);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (loaded != null) {
                // Both fields get the same array so filter() sees an unfiltered state.
                FolderFragment.this.backupFolders = FolderFragment.this.folders = loaded;
            }
            // Here folders is the outer field again; a null query on the first load leaves it
            // null, so no adapter is built. Each successful load builds a new adapter.
            if (FolderFragment.this.isAdded() && folders != null) {
                mListAdapter = new FolderListAdapter();
                mListView.setAdapter(mListAdapter);
                mListView.setOnItemClickListener(FolderFragment.this);
                mFootView.setSize(R.plurals.local_folder_num, folders.length);
            }
        }
    }

    public class FolderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so an array swapped in by filter shows after
            // notifyDataSetChanged.
            return folders.length;
        }

        @Override
        public Folder getItem(int position) {
            return folders[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder kept in the tag, which
            // avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = View.inflate(getContext(), R.layout.local_music_folder_item, null);
                holder.folder = itemView.findViewById(R.id.local_music_folder);
                holder.songs = itemView.findViewById(R.id.local_music_folder_songs);
                holder.folderPath = itemView.findViewById(R.id.local_music_folder_path);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            Folder folder = getItem(position);
            holder.folder.setText(folder.folder);
            // The song count picks the plural form and also fills the number, e.g. 1 song versus
            // 12 songs.
            holder.songs.setText(getResources().getQuantityString(R.plurals.local_music_num, folder.songs,
                    folder.songs));
            holder.folderPath.setText(folder.folderPath);
            return itemView;
        }
    }

    public static class ViewHolder {
        public TextView folder;
        public TextView songs;
        public TextView folderPath;
    }
}
