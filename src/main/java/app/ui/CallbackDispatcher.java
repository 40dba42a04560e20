package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import accessibility.ViewCommand;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.cytevia.music.service.GeenMusicDuduPlayerService;
import com.cytevia.music.service.GreenMusicTileService;
import compat.PermissionCompat;
import app.compat.TaskRunnable;
import app.playback.control.PlaybackClient;
import app.music.MusicDatabaseHelper;
import layout.ChildLayoutParams;
import app.listener.PlayerCallbacks;
import menu.MenuCallback;
import menu.MenuModel;
import app.model.ArtistPortrait;
import app.model.Music;
import app.model.Playlist;
import app.playback.DesktopLyricOverlay;
import app.playback.PlaybackBinder;
import app.playback.PlaylistReadyListener;
import app.playback.TileHelper;
import app.playback.ValueListener;
import app.playback.WidgetController;
import app.player.LyricsPreviewFragment;
import app.player.SpectrumFragment;
import app.playlist.LibraryFragment;
import app.playlist.MusicSearchFragment;
import app.playlist.QueueFragment;
import tasks.UpdateTask;
import app.ui2.AppUtils;
import views.InsetsImpl;
import views.InsetsInfo;
import views.InsetsListener;
import views.LyricsLoader;
import views.ViewRefresher;
import widget.ChangeListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A single class serves many callback interfaces. The kind field picks the branch, and each method
 * casts payload to its own type, so a mismatched kind and payload throws ClassCastException.
 */
public class CallbackDispatcher implements StateCallback, MenuCallback, QueryTextListener, PlaylistReadyListener, ViewCommand, ChangeListener, ValueListener, InsetsListener {
    public static CallbackDispatcher instance;
    public final int kind;
    public Object payload;

    public CallbackDispatcher(int i, Object payload) {
        this.kind = i;
        this.payload = payload;
    }

    @Override
    public boolean onSwipeDismiss(View child) {
        boolean isRtl;
        int direction;
        SwipeDismissBehavior<?> behavior = (SwipeDismissBehavior<?>) this.payload;
        boolean canSwipeDismissView = behavior.canSwipeDismissView(child);
        if (canSwipeDismissView) {
            if (ViewRefresher.getLayoutDirection(child) == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            direction = behavior.swipeDirection;
            // Direction 0 in right-to-left or 1 in left-to-right slides the child left by its full
            // width, and any other case slides it right. A 200-pixel child moves by -200 or 200.
            int targetTranslation = ((direction == 0 && isRtl) || (direction == 1 && !isRtl) ? -child.getWidth() : child.getWidth());
            ViewRefresher.offsetLeftAndRight(child, targetTranslation);
            // The offset plus zero alpha hides the child. The method returns true only when the
            // behavior allowed the dismissal.
            child.setAlpha(0.0f);
            return canSwipeDismissView;
        }
        return false;
    }

    @Override
    public void onQueryChanged(String newText) {
        String songs;
        switch (this.kind) {
            case 4:
                LibraryFragment cFragment = (LibraryFragment) this.payload;
                // The pager index picks which tab filters: 0 songs, 1 artists, 2 albums, any other
                // index folders. If that tab's fragment is still null, the query is dropped.
                int pagerItem = cFragment.tabPager.getCurrentItem();
                if (pagerItem == 0) {
                    if (cFragment.songFragment != null) {
                        songs = newText;
                        cFragment.songFragment.filterSongs(songs);
                    }
                    return;
                } else if (pagerItem == 1) {
                    if (cFragment.artistFragment != null) {
                        songs = newText;
                        cFragment.artistFragment.filterArtists(songs);
                    }
                    return;
                } else if (pagerItem == 2) {
                    if (cFragment.albumFragment != null) {
                        songs = newText;
                        cFragment.albumFragment.filter(songs);
                    }
                    return;
                } else if (cFragment.folderFragment != null) {
                    songs = newText;
                    cFragment.folderFragment.filterFolders(songs);
                    return;
                } else {
                    return;
                }
            default:
                ((MusicSearchFragment) this.payload).search(newText);
                return;
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onSettled(int state) {
    }

    @Override
    public void onDragOffset(float offset) {
        ((PlaybackBinder) this.payload).service.player.setVolume(offset, offset);
    }

    @Override
    public InsetsInfo onApplyWindowInsets(View v, InsetsInfo insets) {
        InsetsInfo insets2;
        View child;
        ChildLayoutParams layoutParams;
        CoordinatorLayout from = (CoordinatorLayout) this.payload;
        if (!android.support.v4.media.a_2.v(from.mLastInsets, insets)) {
            from.mLastInsets = insets;
            // The status bar background is drawn only when there is a top inset. Drawing stays
            // disabled only when there is neither that nor a background.
            boolean drawStatusBar = insets.getSystemWindowInsetTop() > 0;
            from.mDrawStatusBarBackground = drawStatusBar;
            from.setWillNotDraw(!drawStatusBar && from.getBackground() == null);
            InsetsImpl windowInsets = insets.impl;
            if (!windowInsets.isConsumed()) {
                int count = from.getChildCount();
                int index = 0;
                while (index < count) {
                    child = from.getChildAt(index);
                    if (ViewRefresher.getFitsSystemWindows(child) && (layoutParams = (ChildLayoutParams) child.getLayoutParams()).behavior != null && windowInsets.isConsumed()) {
                        break;
                    }
                    index++;
                }
            }
            from.requestLayout();
        }
        // The insets are passed on unchanged.
        insets2 = insets;
        return insets2;
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        MenuItemClickListener listener = (MenuItemClickListener) ((LyricsLoader) this.payload).clickListener;
        if (listener != null) {
            // With no click listener set, the item counts as unhandled.
            return listener.onMenuItemClick(item);
        }
        return false;
    }

    public synchronized ArtistPortrait getSessionState() {
        return (ArtistPortrait) this.payload;
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
    }

    public boolean hasPlaylistNamed(String playlistName) {
        ArrayList<Playlist> playlists = (ArrayList<Playlist>) this.payload;
        int size = playlists.size();
        for (int i = 0; i < size; i++) {
            // Names are compared ignoring case, so "Rock" and "rock" count as the same playlist.
            if (playlistName.equalsIgnoreCase(playlists.get(i).name)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Playlist> queryPlaylists(Context context) {
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        // The left join keeps playlists with no entries, counted as size 0. Grouping by id gives
        // one row per playlist.
        Cursor cursor = db.rawQuery("select playlist.*, count(playlistDetails.playlistId) as size from playlist left join playlistDetails on playlist._id = playlistDetails.playlistId group by playlist._id", null);

        // This fills and returns the same list held in payload, so callers of hasPlaylistNamed see
        // the new contents.
        ArrayList<Playlist> playlists = (ArrayList<Playlist>) this.payload;
        // The list is cleared and refilled only when a cursor comes back. A null cursor leaves the
        // previous contents as they were.
        if (cursor != null) {
            playlists.clear();
            while (cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                playlist.id = cursor.getString(cursor.getColumnIndex("_id"));
                playlist.size = cursor.getInt(cursor.getColumnIndex("size"));
                playlist.name = cursor.getString(cursor.getColumnIndex("name"));
                playlist.icon = cursor.getString(cursor.getColumnIndex("icon"));
                playlist.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                playlist.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                playlists.add(playlist);
                playlist.toString();
            }
            // The sort uses Playlist's natural ordering.
            Collections.sort(playlists);
            cursor.close();
        }
        return playlists;
    }

    @Override
    public void onPlaylistReady() {
        // Each case registers its listener first and then pushes the current state, so the view
        // matches playback without waiting for the next event.
        switch (this.kind) {
            case 5:
                QueueFragment queueFragment = (QueueFragment) this.payload;
                String str = queueFragment.logTag;
                queueFragment.queueManager.addListener(queueFragment.queueCallback);
                return;
            case 8:
                LyricsPreviewFragment lyricsFragment = (LyricsPreviewFragment) this.payload;
                lyricsFragment.playerController.addListener(lyricsFragment.stateListener);
                // Posting defers the follow-up task until after the current work on the view's
                // queue.
                lyricsFragment.rootView.post(new TaskRunnable(18, this));
                return;
            case 9:
                SpectrumFragment spectrumFragment = (SpectrumFragment) this.payload;
                spectrumFragment.playerController.addListener(spectrumFragment.stateListener);
                spectrumFragment.stateListener.onProgress(spectrumFragment.playerController.getProgress());
                // Recording permission is requested with code 11 only when it is not already held.
                if (AppUtils.hasPermission(spectrumFragment.getContext(), "android.permission.RECORD_AUDIO")) {
                    return;
                }
                PermissionCompat.requestPermissions(spectrumFragment.getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 11);
                return;
            case 13:
                DesktopLyricOverlay lyricWindow = (DesktopLyricOverlay) this.payload;
                PlaybackClient playerController2 = lyricWindow.lyricsManager;
                PlayerCallbacks stateListener = lyricWindow.playerListener;
                playerController2.addListener(stateListener);
                stateListener.onPlaylist(lyricWindow.lyricsManager.getPlaylistInfo());
                stateListener.onProgress(lyricWindow.lyricsManager.getProgress());
                DesktopLyricOverlay.updateLines(lyricWindow, lyricWindow.lyricsManager.getPosition());
                return;
            case 14:
                GeenMusicDuduPlayerService service = (GeenMusicDuduPlayerService) this.payload;
                service.player.addListener(service.serviceListener);
                GeenMusicDuduPlayerService.syncAll(service);
                return;
            case 15:
                GreenMusicTileService tileService = (GreenMusicTileService) this.payload;
                tileService.player.addListener(tileService.stopListener);
                // The tile state is 2 while playing and 1 otherwise. With no current song, the
                // label falls back to TileHelper.
                int serviceState = (tileService.player.isPlaying() ? 2 : 1);
                Music currentSong = tileService.player.getCurrentSong();
                tileService.updateTile(serviceState, currentSong != null ? currentSong.title : TileHelper.getTileLabel(tileService));
                return;
            default:
                WidgetController widgetProvider = (WidgetController) this.payload;
                PlaybackClient playerController = widgetProvider.player;
                PlayerCallbacks callbacks = widgetProvider.callbacks;
                playerController.addListener(callbacks);
                callbacks.onSongChanged(widgetProvider.player.getCurrentSong(), false);
                // A pending widget event is acted on once the listener is attached. A click
                // replays the button press, and an update marks the widget for stopping and asks
                // the host to leave the foreground.
                if ("flag_appwidget_event_click".equals(widgetProvider.lastEvent)) {
                    widgetProvider.onButtonPressed();
                    return;
                } else if ("flag_appwidget_event_update".equals(widgetProvider.lastEvent)) {
                    widgetProvider.stopRequested = true;
                    widgetProvider.host.callbacks.stopForeground(true);
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * This clears every reference on the portrait and then the payload, so a later getSessionState
     * returns null. Calling it again does nothing.
     */
    public synchronized void release() {
        ArtistPortrait sessionState = (ArtistPortrait) this.payload;
        if (sessionState != null) {
            sessionState.callback = null;
            sessionState.listener = null;
            sessionState.request = null;
            sessionState.target = null;
            this.payload = null;
        }
    }

    /**
     * Kind 18 holds the system AudioManager.
     */
    public CallbackDispatcher(Context context) {
        this.kind = 18;
        this.payload = (AudioManager) context.getSystemService("audio");
    }

    /**
     * Kind 11 holds an UpdateTask and kind 12 holds nothing. Every other kind gets an empty list,
     * as the playlist methods expect.
     */
    public CallbackDispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 11:
                this.payload = new UpdateTask();
                return;
            case 12:
                return;
            default:
                this.payload = new ArrayList<>();
                return;
        }
    }

    /**
     * The shared instance is created on the first call, as kind 12 with no payload.
     */
    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher(12);
        }
        return instance;
    }
}
