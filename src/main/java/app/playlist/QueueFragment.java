/*
 * Shows a song list whose taps play through the playback service, with the playing row marked and
 * brought into view. A PlaybackClient created in onCreate connects with queueListener and is
 * disconnected in onDestroy; onItemClick, updateSelection and onDestroy all use it. songs is the
 * fragment's own list, sorted by sortSongs and sent to the player on a tap, while the adapter
 * reads rows from its own songs list. queueId tells the player which list it holds and is kept
 * across recreation through the saved state.
 */
package app.playlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.fragment.PlayerFragment;
import app.listener.PlayerCallbacks;
import app.menu.ToolbarMenuListener;
import app.model.Music;
import app.playback.PlaybackBinder;
import app.playback.VolumeSetter;
import app.playback.control.PlaybackClient;
import app.ui.CallbackDispatcher;
import app.ui.button.SortComparator;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;
import app.widget.SongSectionAdapter;

public class QueueFragment extends PlayerFragment implements AdapterView.OnItemClickListener {

    public final String logTag = getClass().getSimpleName();
    public int queueId;
    public SongSectionAdapter adapter;
    public ArrayList playQueue;
    public ToolbarMenuListener menuListener;
    public ArrayList songs;

    public ListView listView;

    public ImageView headerImage;
    public PlaybackClient queueManager;
    public final PlayerCallbacks queueCallback = new PlayerCallbacks(2, this);
    public final CallbackDispatcher queueListener = new CallbackDispatcher(5, this);

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Read back in onActivityCreated, so a recreated fragment keeps the same queue id.
        bundle.putInt("queue_id", queueId);
    }

    /**
     * Turns on fast scroll, then, below API 28 only, tints the scroller's thumb and preview by
     * reflection on private AbsListView fields. It uses mFastScroll from API 21 and mFastScroller
     * before that. Any exception, such as a missing field, is caught, so the list keeps the
     * untinted look. The view argument is not read.
     */
    @Override
    public void applyTheme(View view) {
        ListView listView = this.listView;
        if (listView != null) {
            listView.setFastScrollEnabled(true);
            Context context = getContext();
            // tint the fast scroller thumb through the private AbsListView fields
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 28) {
                try {
                    Context appContext = context.getApplicationContext();
                    Field scrollerField;
                    if (sdk >= 21) {
                        scrollerField = AbsListView.class.getDeclaredField("mFastScroll");
                    } else {
                        scrollerField = AbsListView.class.getDeclaredField("mFastScroller");
                    }
                    scrollerField.setAccessible(true);
                    Object scroller = scrollerField.get(listView);
                    // From API 19 the thumb is an ImageView whose drawable is replaced. Below 19
                    // the drawable field on the scroller is overwritten with a tinted copy.
                    if (sdk >= 19) {
                        Field thumbField = scrollerField.getType().getDeclaredField("mThumbImage");
                        thumbField.setAccessible(true);
                        ImageView thumb = (ImageView) thumbField.get(scroller);
                        thumb.setImageDrawable(ThemeTint.tintDrawable(appContext, thumb.getDrawable()));
                    } else {
                        Field thumbField = scrollerField.getType().getDeclaredField("mThumbDrawable");
                        thumbField.setAccessible(true);
                        thumbField.set(scroller, ThemeTint.tintDrawable(appContext, (Drawable) thumbField.get(scroller)));
                    }
                } catch (Exception e) {
                }
            }
            // tint the fast scroller preview the same way
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < 28) {
                try {
                    Context appContext = context.getApplicationContext();
                    Field scrollerField;
                    if (sdkVersion >= 21) {
                        scrollerField = AbsListView.class.getDeclaredField("mFastScroll");
                    } else {
                        scrollerField = AbsListView.class.getDeclaredField("mFastScroller");
                    }
                    scrollerField.setAccessible(true);
                    Object scroller = scrollerField.get(listView);
                    // From API 19 the preview is a View whose background is tinted. Below 19 the
                    // overlay drawable field is overwritten instead.
                    if (sdkVersion >= 19) {
                        Field previewField = scrollerField.getType().getDeclaredField("mPreviewImage");
                        previewField.setAccessible(true);
                        View preview = (View) previewField.get(scroller);
                        preview.setBackground(ThemeTint.tintDrawable(appContext, preview.getBackground()));
                    } else {
                        Field overlayField = scrollerField.getType().getDeclaredField("mOverlayDrawable");
                        overlayField.setAccessible(true);
                        overlayField.set(scroller, ThemeTint.tintDrawable(appContext, (Drawable) overlayField.get(scroller)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Copies the player's current song to the adapter's playingSong mark, then scrolls the list to
     * it. It needs songs non-null and queueManager created in onCreate. listView is used without a
     * check once a song is playing.
     */
    public final void updateSelection() {
        if (songs != null) {
            final Music playingSong = queueManager.getCurrentSong();
            SongSectionAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.playingSong = playingSong;
                adapter.notifyDataSetChanged();
            }
            if (playingSong != null) {
                List list = songs;
                // Stays -1 when the playing song is not in the list. Rows are matched with
                // isSimilarTo, not equals.
                int index = -1;
                // Example: if the playing song matches the fourth row, index is 3 and row 2 is
                // selected. An empty or null list keeps index at -1.
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (playingSong.isSimilarTo(list.get(i))) {
                            index = i;
                            break;
                        }
                    }
                }
                // select the row above the playing song
                listView.setSelection(index - 1);
            }
        }
    }

    /**
     * Sorts songs in place by the musicOrderName preference, defaulting to title, with
     * SortComparator mode 1. It then recomputes the playing row because positions moved. Nothing
     * happens when songs is null, and the selection step is skipped without an adapter.
     */
    public final void sortSongs() {
        String order = AppUtils.getPreferences(getContext()).getString("musicOrderName", "title");
        ArrayList arrayList = songs;
        if (arrayList != null) {
            Collections.sort(arrayList, new SortComparator(1, order));
            if (adapter != null) {
                updateSelection();
            }
        }
    }

    /**
     * i is checked against the adapter count before any row is read. A null adapter.songs gives a
     * null song, which only clears the playing mark.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        if (adapter.getCount() > i) {
            Music clickedSong = adapter.songs != null ? (Music) adapter.songs.get(i) : null;
            SongSectionAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.playingSong = clickedSong;
                adapter.notifyDataSetChanged();
            }
            // The player's playlist is replaced with a copy of songs only when it holds a
            // different list id, so later taps in this list keep the same queue. A null songs
            // sends an empty list.
            if (queueId != queueManager.getPlaylistId()) {
                queueManager.setPlaylist(this.songs == null ? new ArrayList() : new ArrayList(this.songs), queueId);
            }
            // With no binding, or no clicked song, the tap only updates the mark.
            PlaybackBinder playbackBinder = (PlaybackBinder) queueManager.binding;
            if (playbackBinder != null && clickedSong != null) {
                // Uses equals here, not isSimilarTo as in updateSelection, so a similar but
                // unequal song counts as a new one and is loaded.
                boolean isSameSongAsTarget = clickedSong.equals(playbackBinder.service.playbackEngine.currentSong);
                int state = playbackBinder.service.playbackEngine.playbackState;

                // Tapping the already loaded song in a non-zero state stops it with a fade, except
                // in states 5 and 7, where play is called instead. Any other tap loads the
                // song and posts a VolumeSetter on the service handler.
                if (state != 0 && isSameSongAsTarget) {
                    if (state != 5 && state != 7) {
                        playbackBinder.fadeOutAndStop();
                    } else {
                        playbackBinder.play();
                    }
                } else {
                    playbackBinder.service.playbackEngine.play(clickedSong);
                    playbackBinder.service.scheduler.fadeIn(new VolumeSetter(playbackBinder, 2));
                }
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without the key, queueId keeps its field default of 0.
        if (bundle != null && bundle.containsKey("queue_id")) {
            queueId = bundle.getInt("queue_id");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created and connected here, then disconnected in onDestroy. The other methods call queueManager
        // without a null check, so they rely on this having run first.
        queueManager = new PlaybackClient(getContext());
        queueManager.connect(queueListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListView listView = this.listView;
        // listView may never have been set, so it is checked before its listeners, adapter and
        // fast scroll are cleared.
        if (listView != null) {
            listView.setOnItemClickListener(null);
            this.listView.setAdapter(null);
            this.listView.setFastScrollEnabled(false);
        }
        queueManager.removeListener(queueCallback);
        queueManager.disconnect();
    }
}
