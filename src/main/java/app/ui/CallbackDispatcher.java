/*
 * One class serves many unrelated callbacks, chosen by the integer kind and an untyped payload set
 * at construction. Search text changes are routed to the matching library tab filter or to a
 * search fragment, and onPlaylistReady registers a player listener for the component in payload
 * and pushes the current state to it. Other methods treat payload as a playlist list, filled from
 * the database, or as an ArtistPortrait. Each method casts payload to the type it expects without
 * a check, so a call on a dispatcher built for another kind throws ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import com.cytevia.music.service.GeenMusicDuduPlayerService;
import com.cytevia.music.service.GreenMusicTileService;
import app.compat.TaskRunnable;
import app.playback.control.PlaybackClient;
import app.music.MusicDatabaseHelper;
import app.listener.PlayerCallbacks;
import app.model.ArtistPortrait;
import app.model.Music;
import app.model.Playlist;
import app.playback.DesktopLyricOverlay;
import app.playback.PlaybackBinder;
import app.playback.PlaylistReadyListener;
import app.playback.TileHelper;
import app.playback.WidgetController;
import app.player.LyricsPreviewFragment;
import app.player.SpectrumFragment;
import app.playlist.LibraryFragment;
import app.playlist.MusicSearchFragment;
import app.playlist.QueueFragment;
import tasks.UpdateTask;
import app.ui2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CallbackDispatcher implements SearchView.OnQueryTextListener, PlaylistReadyListener {
    /**
     * Set only by getInstance, which builds it with kind 12, so its payload is null.
     */
    public static CallbackDispatcher instance;
    /**
     * Selects the branch in onQueryChanged and onPlaylistReady; a kind with no matching case takes
     * the default branch.
     */
    public final int kind;
    /**
     * Its type depends on kind; release sets it to null, and methods that cast it do not check it
     * first.
     */
    public Object payload;

    public CallbackDispatcher(int i, Object payload) {
        this.kind = i;
        this.payload = payload;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // already happened as the text changed.
        return false;
    }

    /**
     * Every change of the search text filters at once.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        onQueryChanged(newText);
        // Returning true tells the SearchView the change was handled here.
        return true;
    }

    public void onQueryChanged(String newText) {
        String songs;
        // Kind 4 picks the filter from the LibraryFragment's pager page: 0 songs, 1 artists, 2
        // albums, and any other index folders, so page 3 with "ab" calls filterFolders("ab"). A
        // null child fragment is skipped, and every other kind treats payload as a
        // MusicSearchFragment.
        switch (this.kind) {
            case 4:
                LibraryFragment cFragment = (LibraryFragment) this.payload;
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
                ((MusicSearchFragment) this.payload).filterSongs(newText);
                return;
        }
    }

    /**
     * Synchronized on the same monitor as release, and returns null once release has run.
     */
    public synchronized ArtistPortrait getSessionState() {
        return (ArtistPortrait) this.payload;
    }

    /**
     * Compares every name case-insensitively, so "Rock" matches "rock"; an empty list gives false,
     * a playlist with a null name never matches, and a null argument throws NullPointerException.
     */
    public boolean hasPlaylistNamed(String playlistName) {
        ArrayList<Playlist> playlists = (ArrayList<Playlist>) this.payload;
        int size = playlists.size();
        for (int i = 0; i < size; i++) {
            if (playlistName.equalsIgnoreCase(playlists.get(i).name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The left join with count over playlistDetails.playlistId gives playlists with no entries a
     * size of 0. The payload list is refilled in place and returned, so any holder of that list
     * sees the new contents.
     */
    public ArrayList<Playlist> queryPlaylists(Context context) {
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(context);
        Cursor cursor = db.rawQuery("select playlist.*, count(playlistDetails.playlistId) as size from playlist left join playlistDetails on playlist._id = playlistDetails.playlistId group by playlist._id", null);

        ArrayList<Playlist> playlists = (ArrayList<Playlist>) this.payload;
        if (cursor != null) {
            // Cleared only once a cursor exists, so a null cursor leaves the previous contents in
            // place.
            playlists.clear();
            while (cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                playlist.playlistId = cursor.getString(cursor.getColumnIndex("_id"));
                playlist.size = cursor.getInt(cursor.getColumnIndex("size"));
                playlist.name = cursor.getString(cursor.getColumnIndex("name"));
                playlist.icon = cursor.getString(cursor.getColumnIndex("icon"));
                playlist.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                playlist.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                playlists.add(playlist);
                playlist.toString();
            }
            // Uses Playlist's own compareTo, so the order is whatever that comparison defines
            // rather than row order.
            Collections.sort(playlists);
            cursor.close();
        }
        return playlists;
    }

    @Override
    public void onPlaylistReady() {
        // Each case adds the listener before pushing current state, so no change made between the
        // two steps is lost.
        switch (this.kind) {
            case 5:
                QueueFragment queueFragment = (QueueFragment) this.payload;
                String str = queueFragment.logTag;
                queueFragment.queueManager.addListener(queueFragment.queueCallback);
                return;
            case 8:
                LyricsPreviewFragment lyricsFragment = (LyricsPreviewFragment) this.payload;
                lyricsFragment.playerController.addListener(lyricsFragment.stateListener);
                // Posted to the view's message queue, so it runs after the current callback
                // returns.
                lyricsFragment.rootView.post(new TaskRunnable(18, this));
                return;
            case 9:
                SpectrumFragment spectrumFragment = (SpectrumFragment) this.payload;
                spectrumFragment.playerController.addListener(spectrumFragment.stateListener);
                // Sends the current progress at once instead of waiting for the next player event.
                spectrumFragment.stateListener.onPlayStateChanged(spectrumFragment.playerController.getProgress());
                if (AppUtils.hasPermission(spectrumFragment.getContext(), "android.permission.RECORD_AUDIO")) {
                    return;
                }
                // Request code 11 identifies this request when the permission result comes back.
                ActivityCompat.requestPermissions(spectrumFragment.getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 11);
                return;
            case 13:
                DesktopLyricOverlay lyricWindow = (DesktopLyricOverlay) this.payload;
                PlaybackClient playerController2 = lyricWindow.lyricsManager;
                PlayerCallbacks stateListener = lyricWindow.playerCallbacks;
                playerController2.addListener(stateListener);
                stateListener.onLyricChanged(lyricWindow.lyricsManager.getPlaylistInfo());
                stateListener.onPlayStateChanged(lyricWindow.lyricsManager.getProgress());
                // Moves the overlay lines to the current playback position right after the lyric
                // and progress were pushed.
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
                // 2 when the player is playing, 1 otherwise, passed on to updateTile.
                int serviceState = (tileService.player.isPlaying() ? 2 : 1);
                Music currentSong = tileService.player.getCurrentSong();
                // Falls back to TileHelper's label when there is no current song.
                tileService.updateTile(serviceState, currentSong != null ? currentSong.title : TileHelper.getTileLabel(tileService));
                return;
            default:
                // Any kind not listed above lands here and needs a WidgetController payload.
                WidgetController widgetProvider = (WidgetController) this.payload;
                PlaybackClient playerController = widgetProvider.player;
                PlayerCallbacks callbacks = widgetProvider.playerCallbacks;
                playerController.addListener(callbacks);
                callbacks.onSongChanged(widgetProvider.player.getCurrentSong(), false);
                // The literal is the receiver of equals, so a null lastEvent matches neither event
                // and nothing more happens.
                if ("flag_appwidget_event_click".equals(widgetProvider.lastEvent)) {
                    widgetProvider.onButtonPressed();
                    return;
                } else if ("flag_appwidget_event_update".equals(widgetProvider.lastEvent)) {
                    widgetProvider.isForeground = true;
                    // With true, stopForeground also removes the service's notification.
                    widgetProvider.host.service.stopForeground(true);
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Drops the four portrait references before the payload itself, and a second call does nothing
     * because payload is then null.
     */
    public synchronized void release() {
        ArtistPortrait sessionState = (ArtistPortrait) this.payload;
        if (sessionState != null) {
            sessionState.defaultPortrait = null;
            sessionState.customPortrait = null;
            sessionState.blurredPortrait = null;
            sessionState.portrait = null;
            this.payload = null;
        }
    }

    public CallbackDispatcher(Context context) {
        this.kind = 18;
        // Kind 18 holds the AudioManager from the "audio" system service.
        this.payload = (AudioManager) context.getSystemService("audio");
    }

    public CallbackDispatcher(int i) {
        this.kind = i;
        // Kind 11 gets a new UpdateTask and kind 12 keeps a null payload; any other kind gets an
        // empty list, which suits the playlist methods.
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
     * Created on first call; later calls return the same object.
     */
    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher(12);
        }
        return instance;
    }
}
