/*
 * One playback listener class serves many receivers, and the kind code set at construction picks
 * how each event updates the target. Kind 0 drives the main activity's buttons, progress bar, menu
 * and portrait. Kind 1 drives a playlist dialog, 2 a queue fragment, 3 and 4 the lyric preview and
 * lyric fragments, 5 a spectrum fragment, 6 the desktop lyric overlay, 7 a player service and 8 a
 * tile service. Other kinds in onSongChanged and onErrorOccurred refresh a widget controller. For
 * lyric receivers, onPlaylistChanged stores a base index that onBufferChanged adds to its position
 * argument before moving lines.
 */
package app.listener;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.GeenMusicDuduPlayerService;
import com.cytevia.music.service.GreenMusicTileService;

import java.util.ArrayList;

import app.compat.TaskRunnable;
import lyric.view.LyricControlView;
import app.model.ArtistPortrait;
import app.model.Folder;
import app.model.Music;
import app.playback.DesktopLyricOverlay;
import app.playback.PlaybackListener;
import app.playback.WidgetController;
import app.player.LyricFragment;
import app.player.LyricsPreviewFragment;
import app.player.SpectrumFragment;
import app.playlist.QueueFragment;
import app.task.ViewStateRunnable;
import app.ui.CallbackDispatcher;
import app.ui.dialog.PlaylistDialog;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;

public final class PlayerCallbacks implements PlaybackListener {
    /**
     * This selects the branch in every callback. A kind with no case in a callback leaves that
     * callback doing nothing, except where a default branch catches it.
     */
    public final int kind;
    /**
     * Its runtime type must match the kind, because each callback casts it again.
     */
    public final Object target;

    public PlayerCallbacks(int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPlayStateChanged(int state) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;
            // State 4 means playing.
            if (state == 4) {
                activity.playPauseButton.setTag(R.id.tag_state_play, true);
                // Each tinted icon is built once and cached on the activity, so later state
                // changes reuse it instead of tinting again.
                if (activity.pauseIconDrawable == null) {
                    activity.playPauseButton.setImageResource(R.mipmap.ic_player_pause);
                    ThemeTint.tintImage(activity.playPauseButton);
                    activity.pauseIconDrawable = activity.playPauseButton.getDrawable();
                }
                activity.playPauseButton.setImageDrawable(activity.pauseIconDrawable);
                // While playing, the side button shows skip-next; in every other state it shows
                // skip-previous.
                activity.skipButton.setImageResource(R.mipmap.ic_skip_next);
            } else {
                activity.playPauseButton.setTag(R.id.tag_state_play, false);

                if (activity.playIconDrawable == null) {
                    activity.playPauseButton.setImageResource(R.mipmap.ic_player_play);
                    ThemeTint.tintImage(activity.playPauseButton);
                    activity.playIconDrawable = activity.playPauseButton.getDrawable();
                }
                activity.playPauseButton.setImageDrawable(activity.playIconDrawable);
                activity.skipButton.setImageResource(R.mipmap.ic_skip_previous);
            }
            break;

        case 5:
            // The visualizer starts only on the playing state, and only when record-audio
            // permission is granted. Other states leave it running or stopped as it was.
            if (state == 4) {
                SpectrumFragment fragment = (SpectrumFragment) target;
                if (AppUtils.hasPermission(fragment.getContext(), Manifest.permission.RECORD_AUDIO)) {
                    fragment.startVisualizer();
                }
            }
            break;

        case 6:
            LyricControlView controlView = ((DesktopLyricOverlay) target).lyricView;
            // The update is posted to the button's queue, so it runs later on the UI thread rather
            // than inside this callback.
            controlView.playPauseButton.post(new ViewStateRunnable(controlView, state, 2));
            break;

        case 7:
            ((GeenMusicDuduPlayerService) target).pushState(state);
            break;

        case 8:
            GreenMusicTileService service = (GreenMusicTileService) target;
            // States 3 and 4 update the tile with 2, and every other state uses 1. The title
            // argument is null here, unlike in onSongChanged.
            if (state == 3 || state == 4)
                service.updateTile(2, null);
            else
                service.updateTile(1, null);
            break;
        }
    }

    @Override
    public final void onPlayModeChanged(int mode) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;
            // The mode value indexes playModeIcons directly, so it must lie within that array.
            Drawable drawable = AppCompatResources.getDrawable(activity, activity.playModeIcons[mode]);
            activity.playModeButton.setImageDrawable(drawable);
            break;

        case 7:
            ((GeenMusicDuduPlayerService) target).pushMode(mode);
            break;
        }
    }

    @Override
    public final void onSongChanged(Music song, boolean isFavourite) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;
            activity.songTitleView.setText(song.title);
            activity.songArtistView.setText(song.artist);

            // The title and artist are also written into currentTimeView and titleView.
            activity.currentTimeView.setText(song.title);
            activity.titleView.setText(song.artist);

            // The progress bar resets only when isFavourite is false; when it is true, the current
            // progress stays.
            if (!isFavourite) {
                activity.progressSeekBar.setProgress(0);
                activity.progressSeekBar.setSecondaryProgress(0);
            }
            // The favourite menu item is hidden for every song.
            activity.menuToolbar.getMenu().findItem(R.id.ctx_menu_music_favourite).setVisible(false);
            // Only an online song (an http address) can be downloaded.
            activity.menuToolbar.getMenu().findItem(R.id.action_download).setVisible(song.data.startsWith("http"));

            MenuItem item1 = activity.menuToolbar.getMenu().findItem(R.id.action_lyric_switch);
            // A showLyric value of 1 offers hide, and any other value offers show.
            if (song.showLyric == 1) {
                item1.setTitle(activity.getString(R.string.lyric_hide));
            } else {
                item1.setTitle(activity.getString(R.string.lyric_show));
            }

            MenuItem item2 = activity.menuToolbar.getMenu().findItem(R.id.action_portrait);
            boolean show_portrait = activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(
                    "show_portrait", true);
            // When the portrait setting is on (the default), a showPortrait of 1 or more offers
            // hide. When the setting is off, only -1 offers show. For example, showPortrait 0
            // reads show with the setting on and hide with it off.
            if (show_portrait) {
                if (song.showPortrait >= 1) {
                    item2.setTitle(activity.getString(R.string.portrait_hide));
                } else {
                    item2.setTitle(activity.getString(R.string.portrait_show));
                }
            } else {
                if (song.showPortrait == -1) {
                    item2.setTitle(activity.getString(R.string.portrait_show));
                } else {
                    item2.setTitle(activity.getString(R.string.portrait_hide));
                }
            }
            break;

        case 1:
            PlaylistDialog dialog = (PlaylistDialog) target;
            // The adapter marks the playing row by musicId and redraws every row.
            dialog.adapter.playingPath = song.musicId;
            dialog.adapter.notifyDataSetChanged();
            break;

        case 2:
            QueueFragment fragment = (QueueFragment) target;
            // Nothing happens while the fragment's adapter is null.
            if (fragment.adapter != null) {
                fragment.adapter.playingSong = song;
                fragment.adapter.notifyDataSetChanged();
            }
            break;

        // Lyric and spectrum receivers ignore song changes.
        case 3:
        case 4:
        case 5:
        case 6:
            break;

        // Kind 7 hands the whole song to the service.
        case 7:
            ((GeenMusicDuduPlayerService) target).pushMusicInfo(song);
            break;

        case 8:
            // A null song leaves the tile as it is.
            if (song != null)
                ((GreenMusicTileService) target).updateTile(2, song.title);
            break;
            
        default:
            // Any kind outside 0 to 8 refreshes its widgets.
            WidgetController controller = ((WidgetController) target);
            WidgetController.updateWidgets(controller);
        }
    }

    @Override
    public final void onProgressChanged(int progress, int bufferedPosition) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;
            // Secondary progress is progress treated as a percentage of bufferedPosition. For
            // example, 50 and 240000 give 0.5 * 240000 = 120000. The value is computed in double
            // and then truncated to int.
            double pos = progress;
            pos = pos * 0.01;
            pos = pos * bufferedPosition;
            progress = (int) pos;
            activity.progressSeekBar.setSecondaryProgress(progress);
            break;

        }
    }

    @Override
    public final void onBufferChanged(int currentPosition, int totalDuration) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;

            // The max is set before the progress, so the new position is not clamped to the
            // previous maximum.
            activity.progressSeekBar.setMax(totalDuration);
            activity.progressSeekBar.setProgress(currentPosition);

            // albumView shows the formatted position and artistView shows the formatted duration.
            activity.albumView.setText(AppUtils.formatTime(currentPosition));
            activity.artistView.setText(AppUtils.formatTime(totalDuration));

            break;

        case 3:
            LyricsPreviewFragment fragment = (LyricsPreviewFragment) target;
            // The preview moves only while updatePending is set. The line index is the position
            // argument plus the base stored by onPlaylistChanged.
            if (fragment.updatePending) {
                fragment.showLineAt(currentPosition + fragment.pendingLineIndex);
            }
            break;

        case 4:
            LyricFragment fragment2 = (LyricFragment) target;
            // The lyric fragment scrolls only while lyricsSeeking is set, using the same
            // position-plus-base rule.
            if (fragment2.lyricsSeeking) {
                fragment2.scrollToLine(currentPosition + fragment2.currentIndex);
            }
            break;

        case 6:
            DesktopLyricOverlay overlay = (DesktopLyricOverlay) target;
            // This case has no break of its own, so it runs on into case 5, which only breaks.
            DesktopLyricOverlay.updateLines(overlay, currentPosition + overlay.lyricIndex);

        case 5:
            break;

        case 7:
            ((GeenMusicDuduPlayerService) target).pushProgress(currentPosition, totalDuration);
            break;
        }
    }

    @Override
    public final void onPlaylistChanged(int playlistSize) {
        // Only kinds 3, 4 and 6 use the value, storing it as the base index that onBufferChanged
        // adds. Kinds 0, 1, 2 and 5 ignore it.
        switch (kind) {

        case 0:
            
        case 1:
            
        case 2:
            
        case 5:
            break;

        case 3:
            LyricsPreviewFragment fragment = (LyricsPreviewFragment) target;
            fragment.pendingLineIndex = playlistSize;
            break;

        case 4:
            LyricFragment fragment2 = (LyricFragment) target;
            fragment2.currentIndex = playlistSize;
            break;

        case 6:
            DesktopLyricOverlay overlay = (DesktopLyricOverlay) target;
            overlay.lyricIndex = playlistSize;
            break;
        }
    }

    @Override
    public final void onErrorOccurred(String message) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;

            // An empty or null message clears the cover and portrait. The portrait fades out only
            // when the play panel is showing, the activity is resumed and the view is visible;
            // otherwise it is cleared at once.
            if (TextUtils.isEmpty(message)) {
                activity.albumCoverView.setImageBitmap(null);
                if (activity.inPlayPanel && activity.resumed && activity.portraitView.getVisibility() == View.VISIBLE) {
                    activity.portraitView.startAnimation(activity.fadeOutAnimation);
                } else {
                    activity.portraitView.setImageBitmap(null);
                }
                break;
            }

            // curSong is read only in the portrait condition below.
            final Music curSong = activity.playerController.getCurrentSong();

            // If either setting is off, the portrait is cleared before the new state is applied.
            if (!AppUtils.getPreferences(activity).getBoolean("show_portrait", true)
                    || !AppUtils.getPreferences(activity).getBoolean("show_album_bg", true)) {
                activity.portraitView.setImageBitmap(null);
            }

            // Without session state, nothing below runs, and the cover and portrait keep whatever
            // they held after the steps above.
            ArtistPortrait sessionState = CallbackDispatcher.getInstance().getSessionState();
            if (sessionState != null) {
                activity.albumCoverView.setImageBitmap(sessionState.getDisplayPortrait());
                if (AppUtils.getPreferences(activity).getBoolean("show_album_bg", true)
                        || AppUtils.getPreferences(activity).getBoolean("show_portrait", true)) {
                    AppUtils.refreshBackground(activity, false);
                }
                // A null portrait clears the view. Otherwise the portrait is shown only when the
                // setting is on and showPortrait is 0, or the setting is off and showPortrait is
                // -1. Any other combination leaves the view unchanged.
                if (sessionState.portrait == null) {
                    activity.portraitView.setImageBitmap(null);
                } else if (AppUtils.getPreferences(activity).getBoolean("show_portrait", true)
                        && curSong.showPortrait == 0
                        || !AppUtils.getPreferences(activity).getBoolean("show_portrait", true)
                        && curSong.showPortrait == -1) {
                    activity.portraitView.setImageBitmap(sessionState.portrait);
                    // The fade-in uses the same three conditions as the fade-out above.
                    if (activity.inPlayPanel && activity.resumed
                            && activity.portraitView.getVisibility() == View.VISIBLE) {
                        activity.portraitView.startAnimation(activity.fadeInAnimation);
                    }
                }
            }
            break;

        case 1:
            PlaylistDialog dialog = (PlaylistDialog) target;
            // Rows are refreshed only when the adapter exists.
            if (dialog.adapter != null) {
                dialog.adapter.notifyDataSetChanged();
            }
            break;

        case 2:
            
        case 3:
            
        case 4:
            
        case 5:
            
        case 6:
            break;

        // Kind 7 passes the message string to the service as the cover value.
        case 7:
            ((GeenMusicDuduPlayerService) target).pushCover(message);
            break;

        case 8:
            break;
            
        default:
            WidgetController controller = (WidgetController) target;
            // The flag is cleared along with the stop, so a repeated call skips stopForeground.
            // Calling stopForeground with true also removes the notification.
            if (controller.isForeground) {
                controller.isForeground = false;
                controller.service.stopForeground(true);
            }
            WidgetController.updateWidgets(controller);
        }
    }

    @Override
    public final void onPlaybackFinished() {
        switch (kind) {

        case 0:
            break;

        // Only the playlist dialog reacts to the end of playback, by refreshing its cover.
        case 1:
            ((PlaylistDialog) target).refreshCover();
            break;
        }
    }

    private void onSongStart(Folder folder) {
    }
    
    private void onSongPause(Folder iniConfig) {
    }
    
    private void onSongStop(Folder qq) {
    }
    
    private void onSongError(Folder app_key) {
    }
    
    private void onRepeatModeChanged(int repeatMode) {
    }

    private void onShuffleModeChanged(int shuffleMode) {
    }

    private void onPlaybackSpeedChanged(int speedMultiplier) {
    }

    private void onEqualizerChanged(int bandLevel) {
    }

    private void onAudioSessionChanged(int sessionId) {
    }

    private void onBufferingChanged(int bufferingValue) {
    }

    private void onVolumeChanged(int volumeLevel) {
    }

    private void onSleepTimerChanged(int minutesLeft) {
    }

    private void onLyricOffsetChanged(int offsetMs) {
    }

    private void onThemeChanged(int themeId) {
    }

    private void onNotificationChanged(int notifId) {
    }

    private void onWidgetChanged(int widgetId) {
    }

    private void onCoverChanged(int coverResId) {
    }

    private void onTabChanged(int tabIndex) {
    }

    private void onRangeStart(int startPos, int endPos) {
    }

    private void onRangeEnd(int startPos, int endPos) {
    }

    private void onRangeUpdate(int startPos, int endPos) {
    }

    private void onRangeReset(int startPos, int endPos) {
    }

    private void onRangeSelect(int startPos, int endPos) {
    }

    private void onPlaylistClear() {
    }

    private void onPlaylistSave() {
    }

    private void onPlaylistLoad() {
    }

    private void onPlaylistSort() {
    }

    private void onPlaylistShuffle() {
    }

    private void onPlaylistRefresh() {
    }

    private void onPlaylistOpen() {
    }

    private void onPlaylistClose() {
    }

    private void onPlaylistEdit() {
    }

    private void onTrackUpdateA(Music song, boolean flag) {
    }

    private void onTrackUpdateB(Music song, boolean flag) {
    }

    private void onTextA(String text) {
    }

    private void onTrackUpdateC(Music song, boolean flag) {
    }

    private void onTextB(String text) {
    }

    private void onTrackUpdateD(Music song, boolean flag) {
    }

    private void onTextC(String text) {
    }

    private void onIndexA(int index) {
    }

    private void onTextD(String text) {
    }

    private void onIndexB(int index) {
    }

    private void onTextE(String text) {
    }

    private void onIndexC(int index) {
    }

    private void onTextF(String text) {
    }

    private void onIndexD(int index) {
    }

    private void onPairA(int first, int second) {
    }

    private void onIndexE(int index) {
    }

    private void onIndexF(int index) {
    }

    private void onPairB(int first, int second) {
    }

    private void onPairC(int first, int second) {
    }

    private void onPairD(int first, int second) {
    }

    private void onPairE(int first, int second) {
    }

    private void onPairF(int first, int second) {
    }

    private void onPairG(int first, int second) {
    }

    private void onPairH(int first, int second) {
    }

    private void onPairI(int first, int second) {
    }

    @Override
    public final void onLyricChanged(Folder favourite) {
        switch (kind) {

        case 0:
            
        case 1:
            
        case 2:
            
        case 5:
            break;

        case 3:
            LyricsPreviewFragment fragment = (LyricsPreviewFragment) target;
            fragment.firstLineView.setText("");
            fragment.secondLineView.setText("");
            fragment.lyricIndexer.index = 0;
            fragment.lyricIndexer.offset = 0;
            fragment.lyricIndexer.start = 0;
            fragment.lyricIndexer.end = 0;
            // Indexer state and text are reset first. A null folder or null lines leave lyricLines
            // null. The list is copied, so later changes to favourite.musicList do not reach the
            // fragment.
            ArrayList previewLines = null;
            if (favourite != null) {
                ArrayList previewSource = favourite.musicList;
                if (previewSource != null) {
                    previewLines = new ArrayList<>(previewSource);
                }
            }
            fragment.lyricLines = previewLines;
            break;

        case 4:
            LyricFragment fragment2 = (LyricFragment) target;
            // The folder is passed to the lyric view as it is, null included.
            fragment2.lyricView.setLyric(favourite);
            break;

        case 6:
            // The overlay gets the same reset and list copy as kind 3, but through setHighLine and
            // setNextLine instead of text views.
            DesktopLyricOverlay overlay = ((DesktopLyricOverlay) target);
            overlay.lyricView.setHighLine("", true);
            overlay.lyricView.setNextLine("", false);
            overlay.lineIndexer.index = 0;
            overlay.lineIndexer.offset = 0;
            overlay.lineIndexer.start = 0;
            overlay.lineIndexer.end = 0;
            ArrayList overlayLines = null;
            if (favourite != null) {
                ArrayList overlaySource = favourite.musicList;
                if (overlaySource != null) {
                    overlayLines = new ArrayList<>(overlaySource);
                }
            }
            overlay.lyricLines = overlayLines;
            // A null or empty list shows the tip text. Otherwise the tip becomes INVISIBLE, which
            // keeps its layout space.
            if (overlay.lyricLines == null || overlay.lyricLines.isEmpty()) {
                overlay.lyricView.findViewById(R.id.textView_lyric_tip).setVisibility(View.VISIBLE);
            } else {
                overlay.lyricView.findViewById(R.id.textView_lyric_tip).setVisibility(View.INVISIBLE);
                // The follow-up runs later on the UI thread, as TaskRunnable kind 23 with this
                // callbacks object.
                overlay.lyricView.post(new TaskRunnable(23, this));
            }
            break;

        case 7:
            ((GeenMusicDuduPlayerService) target).pushLyric(favourite);
            break;
        }
    }

    private void onSongUpdate(Folder favourite) {
    }

    private void onSongRefresh(Folder favourite) {
    }
}
