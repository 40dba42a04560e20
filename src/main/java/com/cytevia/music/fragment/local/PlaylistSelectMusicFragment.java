/*
 * Lets the user pick songs from the whole local music library and add them to the playlist whose
 * id comes from the host activity's "_id" intent extra. A background task queries every music
 * entry and sorts it by title. The task then builds ListAdapter, which keeps one checked flag per
 * list position and updates the add counter on each change. Because the fragment is retained, a
 * recreated view reuses the loaded list and adapter, and restore() recounts the checks. Submitting
 * passes the checked songs to MusicManager.insertSelectMusics, sets RESULT_OK and finishes the
 * activity.
 */
package com.cytevia.music.fragment.local;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.db.MusicStore$Type;
import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.CharacterParser;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlaylistSelectMusicFragment extends MediaFragment {
    public ListView mListView;
    public TextView mAddInfo;
    public View mSubmitAdd;

    /**
     * Raw list filled by LoaderMusicTask and read by the adapter, which casts each entry to Music;
     * it stays null until the first load finishes.
     */
    public List musics;
    public String playlistId;
    public ListAdapter mListAdapter;

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // Runs off the UI thread, so only the field is set here and all view work waits for
            // onPostExecute.
            musics = MusicManager.getInstance().queryMusic(getContext(), null, MusicStore$Type.MUSIC);
            if (musics != null) {
                // Sorting happens before the adapter exists, so every index in the adapter's
                // selected array refers to this title order.
                Collections.sort(musics, new CharacterParser.MusicsComparator("title"));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task can finish after the fragment has been detached; touching views or
            // resources then would fail, so the result is left unused.
            if (!isAdded()) return;
            // The adapter is built only once musics is set, because its constructor sizes the
            // selection array from musics.size().
            mListAdapter = new ListAdapter();
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps musics, the adapter and its selections across configuration
        // changes, which the branch at the end of onViewCreated relies on.
        setRetainInstance(true);
        playlistId = getActivity().getIntent().getStringExtra("_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_playlist_select_song, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.local_listview);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.add_music_playlist));
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        toolbar.inflateMenu(R.menu.menu_right_action);
        toolbar.getMenu().findItem(R.id.right_action).setTitle(getString(R.string.select_all));
        toolbar.getMenu().findItem(R.id.right_action).setIcon(R.drawable.ic_select_all);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.right_action) {
                if (mListAdapter != null) {
                    mListAdapter.selectAll();
                }
            }
            // Returning false leaves the click unconsumed after select-all has been toggled.
            return false;
        });
        mSubmitAdd = view.findViewById(R.id.submit_add);
        mSubmitAdd.setOnClickListener(v -> {
            // 确定选择
            if (mListAdapter != null) {
                List selected = mListAdapter.getSelectedMusics();
                // An empty selection only shows a prompt and keeps the screen open, so nothing is
                // written to the playlist.
                if (selected.size() > 0) {
                    // 开始添加到播放列表
                    MusicManager.getInstance().insertSelectMusics(getContext(), playlistId, selected);
                    Toasts.show(getContext(), getString(R.string.add_music_success));
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    Toasts.show(getContext(), getString(R.string.please_select_music));
                }
            }
        });
        mAddInfo = (TextView) view.findViewById(R.id.add_info);
        onThemeChanged(view);
        // Both fields are set only after a finished load, so this branch runs when a retained
        // instance gets a new view; only the adapter is reattached and the counter text is
        // rebuilt.
        if (musics != null && mListAdapter != null) {
            mListView.setAdapter(mListAdapter);
            mListAdapter.restore();
        } else {
            // The task is started from a handler post on the main thread, 300 ms after the view is
            // ready.
            getHandler().postDelayed(() -> new LoaderMusicTask().execute(), 300);
        }
    }

    /**
     * Zero shows the plain add label; any other count is formatted into add_info, so 3 checked
     * songs give add_info with 3.
     */
    public final void setAddInfo(int number) {
        if (number == 0) {
            mAddInfo.setText(getString(R.string.add));
        } else {
            mAddInfo.setText(getString(R.string.add_info, number));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Detaching the adapter lets the ListView drop its reference to the adapter and its
            // rows when the fragment goes away.
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
        }
    }

    @Override
    public void onThemeChanged(View rootView) {
        super.onThemeChanged(rootView);
        TintUtils.tintView(rootView.findViewById(R.id.navigationBar), ContextCompat.getColor(rootView.getContext(), R.color.half_transparent));
    }

    /**
     * 适配器
     */
    public class ListAdapter extends BaseAdapter {

        /**
         * One flag per song position, sized once from musics.size(); the list is never reloaded
         * while the adapter lives, so the sizes stay equal.
         */
        public boolean[] selected;
        /**
         * Set only by select-all and cleared when any row is unchecked; checking every row by hand
         * does not set it.
         */
        public boolean isSelectAll;

        public ListAdapter() {
            selected = new boolean[musics.size()];
        }

        /**
         * Acts as a toggle: the first tap checks every row, and the next one clears them all.
         */
        public void selectAll() {
            if (isSelectAll) {
                changeState(false);
            } else {
                changeState(true);
            }
        }

        public final void changeState(boolean isSelect) {
            if (isSelect) {
                Arrays.fill(selected, true);
                isSelectAll = true;
                // The counter shows the full length, so with 120 songs it reads add_info with 120.
                setAddInfo(selected.length);
            } else {
                Arrays.fill(selected, false);
                isSelectAll = false;
                setAddInfo(0);
            }
            notifyDataSetChanged();
        }

        /**
         * A new view starts with the layout's text, so the checks kept in the retained array are
         * counted again to refresh the label.
         */
        public void restore() {
            int count = 0;
            for (boolean bool : selected) {
                if (bool) count++;
            }
            setAddInfo(count);
        }

        /**
         * Collects songs in list order by scanning the flag array, so the result follows the title
         * sort.
         */
        public ArrayList getSelectedMusics() {
            ArrayList<Music> list = new ArrayList<Music>();
            for (int i = 0, length = selected.length; i < length; i++) {
                // 被选中的
                if (selected[i]) {
                    list.add(getItem(i));
                }
            }
            return list;
        }

        public int getSelectedMusicsCount() {
            int number = 0;
            for (boolean aSelected : selected) {
                if (aSelected) {
                    number++;
                }
            }
            return number;
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Music getItem(int i) {
            return (Music) musics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.local_music_select_music_item, null);
                holder.title = (TextView) view.findViewById(R.id.local_music_title);
                holder.artist = (TextView) view.findViewById(R.id.local_music_artist);
                holder.checked = (CheckBox) view.findViewById(R.id.select_checkBox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Music iSong = getItem(i);
            holder.title.setText(iSong.title);
            holder.artist.setText(iSong.artist);

            if (selected[i]) {
                holder.checked.setChecked(true);
            } else {
                holder.checked.setChecked(false);
            }

            // A tap anywhere on the row goes through the checkbox click, so both paths share one
            // handler.
            view.setOnClickListener(v -> holder.checked.performClick());
            // performClick has already toggled the box when this runs, so the new state is decided
            // from selected[i] and written back. For example, an unchecked row becomes checked and
            // selected[i] becomes true.
            holder.checked.setOnClickListener(v -> {
                if (selected[i]) {
                    isSelectAll = false;
                    holder.checked.setChecked(false);
                } else {
                    holder.checked.setChecked(true);
                }
                selected[i] = holder.checked.isChecked();
                // The whole array is recounted on each click rather than adjusted by one.
                setAddInfo(getSelectedMusicsCount());
            });
            return view;
        }
    }

    /**
     * Caches a row's title, artist and checkbox views in the row's tag so getView avoids repeated
     * lookups.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView artist;
        public CheckBox checked;
    }
}
