/*
 * Lets the user tick tracks from the music library and add them to the playlist whose id comes
 * from the host activity's "_id" intent extra. When there is no retained list, a background task
 * loads and sorts the tracks by title after a 300 ms delay, then builds an adapter that keeps one
 * selected flag per track. Checkbox taps and the toolbar item change those flags and refresh the
 * count text through setAddInfo. The submit view collects the ticked tracks, inserts them through
 * MusicManager and finishes with RESULT_OK. Because the instance is retained, the tracks and the
 * adapter survive view recreation and are simply reattached.
 */
package com.cytevia.greenmusic.fragment.local;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.CharacterParser;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 选取歌曲添加到本地歌单
 */
public class PlaylistSelectMusicFragment extends MediaFragment {
    public TextView mAddInfo;
    public ListView mListView;
    public View mSubmitAdd;

    /**
     * Null until LoaderMusicTask fills it on a worker thread, then sorted by title; the adapter
     * sizes its flag array from it and casts its entries to Music.
     */
    public List musics;

    public ListAdapter mListAdapter;
    /**
     * Read once in onCreate and passed unchanged to insertSelectMusics on submit.
     */
    public String playlistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps musics and mListAdapter, so onViewCreated can reattach them
        // instead of querying again.
        setRetainInstance(true);
        playlistId = getActivity().getIntent().getStringExtra("_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492949, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(2131296578);
        Toolbar toolbar = (Toolbar) view.findViewById(2131296946);
        toolbar.setTitle(getString(2131820626));
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        toolbar.inflateMenu(2131623942);
        toolbar.getMenu().findItem(2131296817).setTitle(getString(2131820866));
        toolbar.getMenu().findItem(2131296817).setIcon(2131230933);
        // The single menu item toggles select-all; returning false reports the click as not
        // consumed.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 2131296817:
                    if (mListAdapter != null) {
                        mListAdapter.selectAll();
                    }
                    break;
            }
            return false;
        });

        mSubmitAdd = view.findViewById(2131296908);
        mSubmitAdd.setOnClickListener(v -> {
            if (mListAdapter != null) {
                // When the list is empty, a toast is shown instead, nothing is inserted and the
                // activity stays open.
                ArrayList selectedMusics = mListAdapter.getSelectedMusics();
                if (selectedMusics.size() > 0) {
                    MusicManager.getInstance().insertSelectMusics(getContext(), playlistId, selectedMusics);
                    Toasts.show(getContext(), getString(2131820627));

                    // -1 is Activity.RESULT_OK, which tells the caller that tracks were added.
                    getActivity().setResult(-1);
                    getActivity().finish();
                } else {
                    Toasts.show(getContext(), getString(2131820843));
                }
            }
        });
        mAddInfo = (TextView) view.findViewById(2131296352);

        onThemeChanged(view);

        // A first creation, where either field is null, schedules the load 300 ms later; a
        // recreated view reuses the retained adapter and recounts the footer text, because the new
        // mAddInfo view starts out blank.
        if (musics == null || mListAdapter == null) {
            getHandler().postDelayed(() -> new LoaderMusicTask().execute(), 300);
        } else {
            mListView.setAdapter(mListAdapter);
            mListAdapter.restore();
        }
    }

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            musics = MusicManager.getInstance().queryMusic(getContext(), null, MusicStore.Type.MUSIC);
            if (musics != null) {
                Collections.sort(musics, new CharacterParser.MusicsComparator("title"));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment was detached while loading, no views are touched, though musics
            // stays assigned.
            if (!isAdded()) {
                return;
            }
            // The adapter is built only after musics is set, because its constructor reads
            // musics.size().
            mListAdapter = new ListAdapter();
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * A count of zero shows the plain string; any other count is formatted in, e.g. 3 gives the
     * formatted string with 3.
     */
    public final void setAddInfo(int selectedCount) {
        if (selectedCount == 0) {
            mAddInfo.setText(getString(2131820624));
        } else {
            mAddInfo.setText(getString(2131820625, selectedCount));
        }
    }

    public class ListAdapter extends BaseAdapter {
        /**
         * Indexed by list position, parallel to musics; its length is fixed when the adapter is
         * constructed.
         */
        public boolean[] selected;
        /**
         * Set only by a bulk select and cleared by a bulk clear or by unticking one row; ticking
         * every row by hand leaves it false.
         */
        public boolean isSelectAll;

        public ListAdapter() {
            selected = new boolean[musics.size()];
        }

        /**
         * The first tap selects all, the next clears all, and so on.
         */
        public void selectAll() {
            if (isSelectAll) {
                changeState(false);
            } else {
                changeState(true);
            }
        }

        /**
         * Fills every flag, sets the footer to the full length or 0 (25 tracks gives
         * setAddInfo(25)), then redraws the visible checkboxes.
         */
        public final void changeState(boolean state) {
            if (state) {
                Arrays.fill(selected, true);
                isSelectAll = true;
                setAddInfo(selected.length);
            } else {
                Arrays.fill(selected, false);
                isSelectAll = false;
                setAddInfo(0);
            }
            notifyDataSetChanged();
        }

        // 恢复时需要恢复底部的信息
        public void restore() {
            int selectedCount = 0;
            for (boolean select : selected) {
                if (select) {
                    selectedCount++;
                }
            }
            setAddInfo(selectedCount);
        }

        /**
         * Keeps list order, i.e. title order; flags [true, false, true] give items 0 and 2.
         */
        public ArrayList getSelectedMusics() {
            ArrayList selectedMusics = new ArrayList();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    selectedMusics.add(getItem(i));
                }
            }

            return selectedMusics;
        }

        public int getSelectedMusicsCount() {
            int selectedMusicsCount = 0;
            for (boolean select : selected) {
                if (select) {
                    selectedMusicsCount++;
                }
            }

            return selectedMusicsCount;
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Music getItem(int position) {
            return (Music) musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: a recycled row keeps its looked-up child views in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), 2131492945, null);
                holder.title = (TextView) convertView.findViewById(2131296593);
                holder.artist = (TextView) convertView.findViewById(2131296583);
                holder.checked = (CheckBox) convertView.findViewById(2131296859);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(getItem(position).title);
            holder.artist.setText(getItem(position).artist);
            // The check state is set on every bind, since a recycled row still shows the previous
            // row's state.
            if (selected[position]) {
                holder.checked.setChecked(true);
            } else {
                holder.checked.setChecked(false);
            }

            // The listener is replaced on every bind so it captures this position. The box state
            // is forced to the inverse of the stored flag, the flag is copied back, and the count
            // is rescanned.
            holder.checked.setOnClickListener(v -> {
                if (selected[position]) {
                    holder.checked.setChecked(false);
                    isSelectAll = false;
                } else {
                    holder.checked.setChecked(true);
                }
                selected[position] = holder.checked.isChecked();
                setAddInfo(getSelectedMusicsCount());
            });
            // A tap anywhere on the row toggles it the same way as the checkbox.
            convertView.setOnClickListener(v -> holder.checked.performClick());
            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView title;
        public TextView artist;
        public CheckBox checked;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
        }
    }

    @Override
    public void onThemeChanged(View view) {
        super.onThemeChanged(view);
        TintUtils.tintView(view.findViewById(2131296703),
                ContextCompat.getColor(view.getContext(), 2131099744));
    }
}
