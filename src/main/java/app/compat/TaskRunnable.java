/*
 * Runs small deferred tasks for the music app's screens and playback service. They refresh a
 * settings background after blurring a custom portrait, collapse a search view, and start list
 * loads. They also resync lyric views to the player position, rewrap desktop lyrics, save play
 * history, shut down a binder and apply theme tint. Kind 24 does the heaviest work. It queries the
 * play-history tables, builds the queue of playable songs, stores the result on the playback
 * client and then signals the client's handler. It does this in whichever thread runs the task.
 */
package app.compat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;

import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.service.MusicPlaybackService;
import com.cytevia.music.view.ColorEditText;
import com.cytevia.music.view.ColorTextView;

import java.io.File;
import java.util.ArrayList;

import app.listener.PlayerCallbacks;
import app.ui.CallbackDispatcher;
import app.util.MusicLibrary;
import app.model.ArtistPortrait;
import app.model.Music;
import app.player.LyricFragment;
import app.player.LyricsPreviewFragment;
import app.player.PreviewUpdateListener;
import app.playback.control.PlaybackClient;
import app.playlist.ChecklistFragment;
import app.playlist.LibraryFragment;
import app.playlist.PlaylistFragment;
import app.playlist.SongListFragment;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.playback.DesktopLyricOverlay;
import app.playback.MusicServiceConnection;
import app.playback.PlaybackBinder;
import app.task.LoadTask;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.ui2.ThemeTint;

/**
 * A single Runnable that dispatches on kind (13 to 27). The target must be the type that kind's
 * case casts to, or the cast throws. Any other kind reaches the default case, which needs a
 * ColorTextView.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the switch case. kind and target are fixed at construction.
     */
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13: {
                SettingsActivity activity = (SettingsActivity) target;
                ArtistPortrait session = CallbackDispatcher.getInstance().getSessionState();
                if (session != null) {
                    // Only a session with a custom portrait gets a new blurred portrait. It is set
                    // before refreshBackground so the refresh sees it.
                    Bitmap coverBitmap = session.customPortrait;
                    if (coverBitmap != null) {
                        session.portrait = AppUtils.blurBitmap(activity, coverBitmap);
                    }
                }
                AppUtils.refreshBackground(activity, false);
                return;
            }
            case 14:
                ((LibraryFragment) target).searchView.onActionViewCollapsed();
                return;
            case 15: {
                SongListFragment fragment = (SongListFragment) target;
                // Guarded by isAdded(); kind 17 runs its load with no such guard.
                if (fragment.isAdded()) {
                    // An empty Intent is passed, so the fragment gets a new-intent call that
                    // carries no extras.
                    fragment.onNewIntent(new Intent());
                }
                return;
            }
            case 16: {
                PlaylistFragment fragment = (PlaylistFragment) target;
                if (fragment.isAdded()) {
                    // Load type 4 is started only while the fragment is attached.
                    new LoadTask(4, fragment).execute(new Void[0]);
                }
                return;
            }
            case 17: {
                ChecklistFragment fragment = (ChecklistFragment) target;
                new LoadTask(5, fragment).execute(new Void[0]);
                return;
            }
            case 18: {
                // The target must be a CallbackDispatcher whose payload is a
                // LyricsPreviewFragment.
                LyricsPreviewFragment fragment = (LyricsPreviewFragment) ((CallbackDispatcher) target).payload;
                fragment.stateListener.onLyricChanged(fragment.playerController.getPlaylistInfo());
                // The listener is always told about the current playlist info. Jumping to the
                // playback position happens only when page 1 is showing.
                if (fragment.isCurrentPage(1)) {
                    fragment.showLineAt(fragment.playerController.getPosition());
                }
                return;
            }
            case 19: {
                LyricFragment fragment = ((PreviewUpdateListener) target).lyricFragment;
                fragment.lyricsListener.onLyricChanged(fragment.playerController.getPlaylistInfo());
                // This mirrors kind 18 for the lyric fragment reached through a
                // PreviewUpdateListener, but checks page 2 and scrolls instead.
                if (fragment.isCurrentPage(2)) {
                    fragment.scrollToLine(fragment.playerController.getPosition());
                }
                return;
            }
            case 23: {
                // The PlayerCallbacks target field must hold a DesktopLyricOverlay.
                DesktopLyricOverlay overlay = (DesktopLyricOverlay) ((PlayerCallbacks) target).target;
                overlay.lyricView.wrapLyrics();
                return;
            }
            case 24: {
                MusicServiceConnection connection = (MusicServiceConnection) target;
                MusicRepository musicRepository = MusicRepository.getInstance();
                PlaybackClient owner = connection.owner;
                Context context = (Context) owner.context;
                SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
                android.support.v4.media.session.x_2 sessionState = new android.support.v4.media.session.x_2(10);
                String playItemId = AppUtils.getPreferences(context).getString("play_item_id", "");
                ArrayList songs = new ArrayList<>();
                String idColumn;
                // The upgrade flag is one-shot. The first run after it is set joins on
                // play_history_id and clears it, and every later run joins on origin_music_id.
                if (MusicDatabaseHelper.upgradedFrom14) {
                    MusicDatabaseHelper.upgradedFrom14 = false;
                    idColumn = "play_history_id";
                } else {
                    idColumn = "origin_music_id";
                }
                // Rows are joined between music and playHistory, filtered by the library's
                // selection and returned in play_order, so the queue keeps its saved order.
                Cursor cursor = database.rawQuery(new StringBuilder("SELECT * FROM music, playHistory WHERE ").append(
                        idColumn).append(" == _id AND ").append(MusicLibrary.buildSelection(context, false))
                        .append(" ORDER BY play_order ASC").toString(), null);
                while (cursor.moveToNext()) {
                    Music music = new Music();
                    music.musicId = cursor.getString(cursor.getColumnIndex("play_history_id"));
                    music.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
                    // Deleted rows are skipped before any other column is read, so they never
                    // reach the queue or the current-item match.
                    if (music.isDelete == 1) {
                        continue;
                    }

                    music.title = cursor.getString(cursor.getColumnIndex("title"));
                    music.data = cursor.getString(cursor.getColumnIndex("data"));
                    // Rows whose file FileUtils reports as stale are dropped here.
                    if (FileUtils.isStaleRecord(context, music.data)) {
                        continue;
                    }

                    // The folder is everything before the last separator, so
                    // /sdcard/Music/song.mp3 gives /sdcard/Music. A path with no separator falls
                    // back to the root folder.
                    int index = music.data.lastIndexOf(File.separator);
                    if (index != -1) {
                        music.folder = music.data.substring(0, index);
                    } else {
                        music.folder = "/";
                    }

                    music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                    music.album = cursor.getString(cursor.getColumnIndex("album"));
                    music.favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
                    music.duration = cursor.getString(cursor.getColumnIndex("duration"));
                    music.size = cursor.getLong(cursor.getColumnIndex("size"));
                    music.onlineHistory = cursor.getInt(cursor.getColumnIndex("online_history"));
                    music.showLyric = cursor.getInt(cursor.getColumnIndex("show_lyric"));
                    music.showPortrait = cursor.getInt(cursor.getColumnIndex("show_artist"));
                    music.lyricOffset = cursor.getInt(cursor.getColumnIndex("lyric_offset"));
                    music.playSpeed = cursor.getString(cursor.getColumnIndex("play_speed"));
                    music.onlineData = cursor.getString(cursor.getColumnIndex("play_pitch"));
                    music.backgroundBlur = cursor.getInt(cursor.getColumnIndex("background_blur"));
                    music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                    music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    songs.add(music);

                    // This is an exact match. When several rows match, the last one wins.
                    if (playItemId.equals(music.musicId)) {
                        sessionState.b = music;
                    }
                }
                // The cursor is closed only after the whole result has been read into songs.
                cursor.close();
                sessionState.c_2 = songs;
                // If filtering left no songs, the queue falls back to the repository store's
                // querySongs list.
                if (songs.isEmpty()) {
                    sessionState.c_2 = ((MusicLibrary) musicRepository.store).querySongs(1, context, "");
                }
                // The queue is stored on the owner before the message is sent, so the handler
                // reads the finished state.
                owner.layout = sessionState;
                ((Handler) owner.handler).sendEmptyMessage(0);
                return;
            }
            case 25: {
                MusicPlaybackService service = (MusicPlaybackService) target;
                // This saves the playlist that the service's playback engine holds at the time the
                // task runs.
                MusicRepository.getInstance().savePlayHistory(service, service.playbackEngine.playlist);
                return;
            }
            case 26:
                ((PlaybackBinder) target).shutdown(true);
                return;
            case 27:
                ColorEditText.applyTheme((ColorEditText) target);
                return;
            default: {
                ColorTextView textView = (ColorTextView) target;
                // The selection highlight takes the theme color first. Then both selection handles
                // are tinted, each by naming its drawable field and its resource field.
                textView.setHighlightColor(ThemeTint.themeColor(textView.getContext()));
                ThemeTint.tintTextCursor(textView, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
                ThemeTint.tintTextCursor(textView, "mSelectHandleRight", "mTextSelectHandleRightRes");
                return;
            }
        }
    }

}
