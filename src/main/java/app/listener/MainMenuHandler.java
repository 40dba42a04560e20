/*
 * Handles MainActivity's main toolbar menu and its playback-screen menu, plus an update-notice
 * callback and a post-edit reload. Most menu actions open a screen or dialog, or change the
 * current song, save it through MusicRepository and update the queue through playerController.
 * Dialog answers come back through MainPlaybackHandler, MainDialogClickListener, MusicRepository
 * and MediaInfoCallback objects created here, each with a kind that selects its work.
 */
package app.listener;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.activity.SkinActivity;
import com.cytevia.music.activity.scan.ScanActivity;

import app.widget.TimingAdapter;
import response.ResponseCallback;
import app.alert.DialogParams;
import app.ui.dialog.BrightnessDialog;
import app.ui.dialog.SeekBarDialog;
import app.model.Lyric;
import app.model.Music;
import app.music.MusicRepository;
import app.playback.PlaybackBinder;
import app.compat.TaskRunnable;
import text.Strings;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import app.ui2.SongActions;
import app.ui2.MusicListener;
import lyric.view.AlertBuilder;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;

import java.io.File;

/**
 * Menu clicks depend on kind: 2 handles the playback screen menu, and any other value handles the
 * main menu. deliver and onComplete ignore kind; onComplete reloads lists after a tag edit.
 */
public final class MainMenuHandler implements ResponseCallback, MusicListener, OnMenuItemClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainMenuHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void deliver(Object response) {
        // The response is read as a Lyric, and the activity's updateChecker is cleared whether or
        // not a dialog follows.
        Lyric lyric = (Lyric) response;
        MainActivity activity = this.activity;
        activity.updateChecker = null;
        // Only an offset above 501 shows the dialog; an offset of 501 or less, or a null response,
        // shows nothing.
        if (lyric != null && 501 < lyric.offset) {
             StringBuilder builder = new StringBuilder();
             // Lines are joined with a blank line between them: ["Fixes", "Speedup"] builds
             // "Fixes\n\nSpeedup\n\n", and the delete below trims the trailing pair to
             // "Fixes\n\nSpeedup".
             for (String line : lyric.lines) {
                 builder.append(line).append("\n\n");
             }
             builder.delete(builder.length() - 2, builder.length());
             AlertBuilder alertBuilder = new AlertBuilder(activity);
             DialogParams controller = (DialogParams) alertBuilder.params;
             controller.title = activity.getString(R.string.new_version) + lyric.title;
             controller.message = builder.toString();
             // The dialog can't be cancelled, so it closes only through its buttons: the positive
             // one goes to MainDialogClickListener kind 1, and the negative one has no listener.
             controller.cancelable = false;
             alertBuilder.setPositiveButton(R.string.iknow, new MainDialogClickListener(activity, 1));
             controller.negativeButtonText = activity.getString(R.string.cancel);
             controller.negativeButtonListener = null;
             alertBuilder.show();
        }
    }

    @Override
    public void onComplete() {
        MainActivity activity = this.activity;
        SongActions.sendReloadBroadcast(activity, "MainActivity");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            default: {
                MainActivity activity1 = this.activity;
                int itemId = item.getItemId();
                if (itemId == R.id.action_settings) {
                    activity1.startActivity(new Intent(activity1, SettingsActivity.class));
                } else if (itemId == R.id.action_skin) {
                    activity1.startActivity(new Intent(activity1, SkinActivity.class));
                } else if (itemId == R.id.action_about) {
                    AlertBuilder alertBuilder1 = new AlertBuilder(activity1);
                    DialogParams controller = (DialogParams) alertBuilder1.params;
                    controller.title = activity1.getString(R.string.about);
                    MainDialogClickListener clickHandler1 = new MainDialogClickListener(activity1, 4);
                    // The about dialog lists the about_items array, and a tap goes to
                    // MainDialogClickListener kind 4.
                    CharSequence[] charSequenceArray = controller.context.getResources().getTextArray(R.array.about_items);
                    controller.items = charSequenceArray;
                    controller.onClickListener = clickHandler1;
                    controller.negativeButtonText = activity1.getText(R.string.cancel);
                    controller.negativeButtonListener = null;
                    alertBuilder1.show();
                } else if (itemId == R.id.action_scan) {
                    // Request code 274 comes back to MainActivity.onActivityResult when the scan
                    // screen returns.
                    activity1.startActivityForResult(new Intent(activity1, ScanActivity.class), 274);
                } else if (itemId == R.id.action_timming) {
                    // The new TimingAdapter is kept on the activity as optionsDialog and backs the
                    // dialog's list; a pick goes to MainDialogClickListener kind 0.
                    activity1.optionsDialog = new TimingAdapter(activity1);
                    AlertBuilder alertBuilder2 = new AlertBuilder(activity1);
                    ((DialogParams) alertBuilder2.params).title = activity1.getString(R.string.action_timming_exit);
                    TimingAdapter adapter = activity1.optionsDialog;
                    MainDialogClickListener clickHandler = new MainDialogClickListener(activity1, 0);
                    alertBuilder2.setAdapter(adapter, clickHandler);
                    alertBuilder2.show();
                } else if (itemId == R.id.action_exit) {
                    // exitRequested is set even when the service is not bound; in that case no
                    // broadcast or delayed task follows.
                    activity1.exitRequested = true;
                    PlaybackBinder binder = (PlaybackBinder) activity1.playerController.binding;
                    if (binder != null) {
                        // The service sends the finish broadcast that each open
                        // BaseThemeActivity's finish receiver reacts to by closing without the
                        // slide-out animation. 200 ms later TaskRunnable kind 26 runs with the
                        // binder.
                        Intent intent = new Intent("com.cytevia.greenmusic.ACTIVITY_FINISH");
                        binder.service.sendBroadcast(intent);
                        new Handler().postDelayed(new TaskRunnable(26, binder), 200L);
                    }
                }
                // Main-menu clicks report true even for items that match no branch.
                return true;
            }
            case 2: {
                MainActivity activity = this.activity;
                // current may be null. Most items below then do nothing, while the lyric toggle,
                // effects panel, background playback and font size items work without a song.
                Music current = activity.playerController.getCurrentSong();
                final int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.action_immersive:
                        if (current != null) {
                            int globalBlur = activity.getSharedPreferences("setting", Context.MODE_PRIVATE)
                                    .getInt("background_blur", 15);
                            int blur;
                            // A song blur of 0 means the background_blur setting is used (15 when
                            // unset), -1 means no blur, and any other value is the song's own. For
                            // example, 0 with no setting gives 15.
                            switch (current.backgroundBlur) {
                                case 0:
                                    blur = globalBlur;
                                    break;
                                case -1:
                                    blur = 0;
                                    break;
                                default:
                                    blur = current.backgroundBlur;
                            }
                            SeekBarDialog dialog = new SeekBarDialog(activity, 0, 25, blur, false);
                            // Value changes reach MainPlaybackHandler.onValueChanged, which
                            // ignores kind and saves through BackgroundAction.
                            dialog.listener = new MainPlaybackHandler(activity, current, 3);
                            dialog.show();
                        }
                        break;
                    case R.id.action_portrait:
                        if (current != null) {
                            // The clone is taken before the toggle and is passed to replaceSong as
                            // the old song.
                            Music music = current.clone();
                            SharedPreferences preferences = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                            // With show_portrait on (true when unset), 0 and -1 become 1 and any
                            // other value becomes 0. With it off, -1 becomes 2 and any other value
                            // becomes -1.
                            if (preferences.getBoolean("show_portrait", true)) {
                                if (current.showPortrait == -1) {
                                    current.showPortrait = 0;
                                }
                                current.showPortrait = current.showPortrait == 0 ? 1 : 0;
                            } else {
                                current.showPortrait = current.showPortrait == -1 ? 2 : -1;
                            }
                            MusicRepository.getInstance().updateMusic(activity, current);
                            activity.playerController.replaceSong(music, current);
                        }
                        break;
                    case R.id.action_lyric:
                        activity.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE"));
                        break;
                    case R.id.action_vfx: {
                        // Opens the system audio-effect panel for the player's audio session;
                        // content type 0 is AudioEffect.CONTENT_TYPE_MUSIC.
                        Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                        intent.putExtra("android.media.extra.PACKAGE_NAME", activity.getPackageName());
                        intent.putExtra("android.media.extra.AUDIO_SESSION", activity.playerController.getAudioSessionId());
                        intent.putExtra("android.media.extra.CONTENT_TYPE", 0);
                        // The panel is started only when some installed activity resolves the
                        // intent; otherwise a toast reports the equalizer as unsupported. Request
                        // code 17476 comes back to MainActivity.onActivityResult.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivityForResult(intent, 17476);
                        } else {
                            AppUtils.showToast(activity, activity.getString(R.string.equalizer_not_supported));
                        }
                        break;
                    }
                    case R.id.action_info:
                        if (current != null) {
                            Music music = current.clone();
                            SongActions instance = SongActions.instance;
                            // This MediaInfoCallback is built in its activity form with current
                            // and a pre-edit clone. After an edit, its onComplete saves the song,
                            // swaps the queue entry and reloads the lists.
                            MediaInfoCallback callback = new MediaInfoCallback(activity, current, music);
                            instance.showSongInfo(activity, current, callback);
                        }
                        break;
                    case R.id.action_play_next:
                        if (current != null) {
                            activity.playerController.addNext(current);
                            AppUtils.showToast(activity, activity.getString(R.string.added_to_next));
                        }
                        break;
                    case R.id.action_edit_tag:
                        if (current != null) {
                            // As Song info's edit: the record, the queue and the lists take the
                            // new tags.
                            SongActions.editTag(activity, current, new MediaInfoCallback(activity, current, current.clone()));
                        }
                        break;
                    case R.id.action_add_queue:
                        if (current != null) {
                            activity.playerController.addSong(current);
                            AppUtils.showToast(activity, activity.getString(R.string.added_to_playlist));
                        }
                        break;
                    case R.id.action_delete:
                        if (current != null) {
                            // The dialog's answer reaches MainPlaybackHandler.onDeleted, which
                            // deletes the record or only its playlist entries, then removes the
                            // song from the queue.
                            SongActions.instance.showDeleteDialog(activity, current, new MainPlaybackHandler(activity, current, 0));
                        }
                        break;
                    case R.id.action_background_playback: {
                        // This is the same exit sequence as the main menu's exit item.
                        activity.exitRequested = true;
                        PlaybackBinder binder = (PlaybackBinder) activity.playerController.binding;
                        if (binder != null) {
                            Intent intent = new Intent("com.cytevia.greenmusic.ACTIVITY_FINISH");
                            binder.service.sendBroadcast(intent);
                            new Handler().postDelayed(new TaskRunnable(26, binder), 200L);
                        }
                        break;
                    }
                    case R.id.action_share:
                        if (current != null) {
                            SongActions.shareSong(activity, current);
                        }
                        break;
                    case R.id.action_set_as_ringtone:
                        if (current != null) {
                            SongActions.setAsRingtone(activity, current);
                        }
                        break;
                    case R.id.action_add_to_playlist:
                        if (current != null) {
                            int previousValue;

                            int current1;
                            MainPlaybackHandler playbackHandler = new MainPlaybackHandler(activity, current, 2);
                            SharedPreferences preferences = AppUtils.getPreferences(activity);
                            // A pitch stored under apply_play_param_pitch_all (any value but -1)
                            // wins over the song's own. Otherwise onlineData holds the song's
                            // percentage, where empty or "1" means 100. For example, no global
                            // value and onlineData "85" start the dialog at 85.
                            int globalValue1 = preferences.getInt("apply_play_param_pitch_all", -1);
                            previousValue = 100;
                            if (globalValue1 != -1) {
                                current1 = globalValue1;
                            } else if (TextUtils.isEmpty(current.onlineData) || "1".equals(current.onlineData)) {
                                current1 = previousValue;
                            } else {
                                // onlineData must be an integer string here, or parseInt throws
                                // NumberFormatException.
                                current1 = Integer.parseInt(current.onlineData);
                            }
                            // The flag tells the dialog that a global value is in force.
                            // MusicRepository kind 9 serves as both of its listeners and carries
                            // the pitch handler (MainPlaybackHandler kind 2, whose onComplete
                            // applies pitch).
                            BrightnessDialog varVal = new BrightnessDialog(activity, current1, globalValue1 != -1);
                            varVal.listener = varVal.listener2 = new MusicRepository(activity, varVal, current, playbackHandler, 9);
                            varVal.show();
                        }
                        break;
                    case R.id.action_download:
                        // Downloads need a non-empty source; the file is saved as "artist -
                        // title.mp3" in the public Music directory, with any path separator in the
                        // name made "_" so that it stays one file there.
                        if (current != null && !TextUtils.isEmpty(current.data)) {
                            String downloadPath = current.data;
                            String cachePath = FileUtils.getCacheFilePath(activity, "music");
                            FileUtils.createDirectory(cachePath);
                            // With File.separatorChar '/', artist "A/B" and title "Song" give the
                            // file name "A_B - Song.mp3".
                            String suffix = Strings.concat(new StringBuilder().append(current.artist).append(" - "), current.title, ".mp3").replace(File.separatorChar, '_');
                            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPath));
                            // 3 allows both mobile and Wi-Fi networks, notification visibility 1
                            // keeps the notification shown after completion, and the description
                            // shows the song's formatted size.
                            request.setAllowedNetworkTypes(3);
                            request.setNotificationVisibility(1);
                            request.setShowRunningNotification(true);
                            request.setTitle(suffix);
                            request.setDescription(AppUtils.formatFileSize(current.size));
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, suffix);
                            // With no DownloadManager service, nothing is enqueued and no message
                            // is shown.
                            if (downloadManager != null) {
                                downloadManager.enqueue(request);
                            }
                        }
                        break;
                    case R.id.action_edit:
                        if (current != null) {
                            MainPlaybackHandler playbackHandler = new MainPlaybackHandler(activity, current, 1);
                            SharedPreferences pref = AppUtils.getPreferences(activity);
                            // Speed follows the pitch rules. A global apply_play_param_speed_all
                            // value other than -1 wins; otherwise playSpeed is used, where empty
                            // or "1" means 100 and any other text is parsed as an integer
                            // percentage.
                            int flag = pref.getInt("apply_play_param_speed_all", -1);
                            int defaultValue = 100;
                            int value;
                            if (flag != -1) {
                                value = flag;
                            } else if (TextUtils.isEmpty(current.playSpeed) || "1".equals(current.playSpeed)) {
                                value = defaultValue;
                            } else {
                                value = Integer.parseInt(current.playSpeed);
                            }
                            BrightnessDialog varVal = new BrightnessDialog(activity, value, flag != -1);
                            // MusicRepository kind 8 listens to the dialog and carries the speed
                            // handler (MainPlaybackHandler kind 1).
                            varVal.listener = varVal.listener2 = new MusicRepository(activity, varVal, current, playbackHandler, 8);
                            varVal.show();
                        }
                        break;
                    case R.id.action_lyric_font_plus: {
                        SharedPreferences pref = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                        int fontSize = pref.getInt("lyric_font_size", 0);
                        // lyric_font_size moves by one within 0 to 15, and at a limit nothing is
                        // saved or broadcast. THEME_CHANGE makes each open BaseThemeActivity
                        // refresh its background.
                        if (fontSize < 15) {
                            AppUtils.putInt(fontSize + 1, activity, "lyric_font_size");
                            activity.sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
                        }
                        break;
                    }
                    case R.id.action_lyric_font_minus: {
                        SharedPreferences pref = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                        int fontSize = pref.getInt("lyric_font_size", 0);
                        if (fontSize > 0) {
                            AppUtils.putInt(fontSize - 1, activity, "lyric_font_size");
                            activity.sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
                        }
                        break;
                    }
                    case R.id.action_lyric_plus:
                        if (current != null) {
                            // Each step moves the lyric offset by 100, saves the song, then calls
                            // playAt with the new offset; for example, 200 becomes 300.
                            current.lyricOffset += 100;
                            MusicRepository.getInstance().updateMusic(activity, current);
                            activity.playerController.playAt(current.lyricOffset);
                        }
                        break;
                    case R.id.action_lyric_minus:
                        if (current != null) {
                            current.lyricOffset -= 100;
                            MusicRepository.getInstance().updateMusic(activity, current);
                            activity.playerController.playAt(current.lyricOffset);
                        }
                        break;
                    case R.id.action_lyric_reset:
                        if (current != null) {
                            // Reset sets the offset back to 0, then goes through the same save and
                            // playAt steps.
                            current.lyricOffset = 0;
                            MusicRepository.getInstance().updateMusic(activity, current);
                            activity.playerController.playAt(current.lyricOffset);
                        }
                        break;
                    case R.id.action_lyric_switch:
                        if (current != null) {
                            Music previous = current.clone();
                            // showLyric 0 becomes 1 and any other value becomes 0; the clone taken
                            // just before holds the old value for replaceSong.
                            current.showLyric = current.showLyric == 0 ? 1 : 0;
                            MusicRepository.getInstance().updateMusic(activity, current);
                            activity.playerController.replaceSong(previous, current);
                        }
                        break;
                }
                // Every playback-menu item, handled or not, reports the click as consumed.
                return true;
            }
        }
    }
}
