/*
 * Drives single-song actions through dialogs: setting a sound as the default ringtone,
 * notification or alarm, adding to or removing from playlists, sharing, deleting, editing tags and
 * picking the sort order. On SDK 30 and above, deleting a file and writing tags need user consent.
 * deleteFile and modify launch a MediaStore request with code 13107 (delete) or 13108 (modify),
 * and the hosting activity must pass the result to onActivityResult on the getInstance object.
 * delete and property store the song and callbacks in instance fields that onActivityResult reads
 * later, so they must be called on that same instance first. After a file changes,
 * refreshSystemMediaStore asks the media scanner to rescan its path.
 */
package com.cytevia.greenmusic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.db.MusicDatabaseHelper;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.dialog.PlaylistActions;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.Playlist;
import com.cytevia.greenmusic.view.ColorAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * media store action helper
 */
public class MediaActionHelper {
    /**
     * Returned by getInstance; onActivityResult depends on the fields that delete and property set
     * on this same object.
     */
    public static MediaActionHelper helper = new MediaActionHelper();

    /**
     * Song from the last delete or property call, read after a consent dialog returns to rescan
     * its path or to save its tags.
     */
    public Music curMusic;
    /**
     * Set by property and passed to saveModify when write consent returns with code 13108.
     */
    public Callback modifyCallback;
    /**
     * Set by delete and cleared after a successful delete result.
     */
    public DeleteCallback deleteCallback;

    public static MediaActionHelper getInstance() {
        return helper;
    }

    /**
     * deleteFile is true when the file itself was removed, and false when the song was only marked
     * with isDelete = 1.
     */
    public interface DeleteCallback {
        void doAction(boolean deleteFile);
    }

    /**
     * Receives the id of a playlist, which may be new or already existing.
     */
    public interface PlaylistCallback {
        void doAction(String playlistId);
    }

    public interface Callback {
        void doAction();
    }

    /**
     * Sends the app's reload broadcast, with a "from" extra naming the caller.
     */
    public static void sendMediaChangedBroadcast(Context context, String from) {
        Intent intent = new Intent("com.cytevia.greenmusic.RELOAD_MUSIC");
        intent.putExtra("from", from);
        context.sendBroadcast(intent);
    }

    /**
     * Only SDK 30+ with RESULT_OK counts as success; any other result for codes 13107 or 13108,
     * including a cancelled consent dialog, shows a failure toast. Other request codes are
     * ignored.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= 30 && resultCode == Activity.RESULT_OK) {
            if (requestCode == 13107) {
                // Requires curMusic and deleteCallback, both set by delete before deleteFile
                // launched the request.
                refreshSystemMediaStore(context, curMusic.data);
                deleteCallback.doAction(true);
                // Cleared once used; the next delete call sets it again.
                deleteCallback = null;
                Toasts.show(context, context.getString(R.string.music_info_delete_success));
            } else if (requestCode == 13108) {
                // Consent was granted, so the tags are now written using the song and callback
                // stored by property.
                saveModify(context, curMusic, modifyCallback);
            }
        } else {
            if (requestCode == 13107) {
                Toasts.show(context, "删除失败");
            } else if (requestCode == 13108) {
                Toasts.show(context, "修改失败");
            }
        }
    }

    /**
     * On SDK 23+ without WRITE_SETTINGS, shows a toast and opens the permission grant instead of
     * showing the dialog, so the user has to start the action again.
     */
    public static void bell(Activity activity, Music music) {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)){
            Toasts.show(activity, activity.getString(R.string.permission_write_settings));
            PermissionHelper.grandWriteSettingsPermission(activity);
        } else {
            doBell(activity, music);
        }
    }

    /**
     * Item 0 is ringtone, 1 is notification and 2 covers ringtone, notification and alarm. The
     * chosen flag goes into a fresh MediaStore row for the file, and that row's Uri becomes the
     * default sound.
     */
    public static void doBell(final Activity activity, final Music music) {
        new ColorAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.action_bell))
                .setItems(activity.getResources().getStringArray(R.array.music_bell_actions),
                        (dialog, which) -> {
                            int type = -1;
                            ContentValues contentValues = new ContentValues();
                            switch (which) {
                                case 0:
                                    type = RingtoneManager.TYPE_RINGTONE;
                                    contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.TRUE);
                                    break;
                                case 1:
                                    type = RingtoneManager.TYPE_NOTIFICATION;
                                    contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.TRUE);
                                    break;
                                case 2:
                                    type = RingtoneManager.TYPE_ALL;
                                    contentValues.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.TRUE);
                                    break;
                            }
                            contentValues.put(MediaStore.MediaColumns.DATA, music.data);
                            contentValues.put(MediaStore.MediaColumns.TITLE, music.title);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                            // The existing row for the path is deleted first, so the insert
                            // creates one new row carrying the flag, and the Uri that insert
                            // returns is the one set as default.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(music.data);
                            activity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{music.data});
                            uri = activity.getContentResolver().insert(uri, contentValues);

                            // TYPE_ALL is not a single setting slot, so the third choice writes
                            // the ringtone, notification and alarm slots one by one.
                            if (type == RingtoneManager.TYPE_ALL) {
                                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
                                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri);
                                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, uri);
                            } else {
                                RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
                            }
                            Toasts.show(activity, activity.getString(R.string.setting_success));
                        })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * "Create playlist" sits at index 0, so playlist i appears at i + 1. For example, with
     * playlists A and B the items are [create, A, B], and tapping 2 selects playlists.get(1),
     * which is B.
     */
    public static void addTo(Context context, Music music, Callback callback) {
        List<Playlist> playlists = MusicManager.getInstance().getAllPlaylists(context);
        int size = playlists.size();
        String[] playlistNames = new String[size + 1];
        playlistNames[0] = context.getString(R.string.create_playlist);
        for (int x = 0; x < size; x++) {
            playlistNames[x + 1] = playlists.get(x).name;
        }
        new ColorAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.action_add_to))
                .setItems(playlistNames, (dialog, which) -> {
                    if (which == 0) {
                        // The lambda's name parameter receives the playlist id that createPlaylist
                        // passes, and insertSelectMusic uses it as the playlist key.
                        createPlaylist(context, name -> {
                            MusicManager.getInstance().insertSelectMusic(context, name, music);
                            if (callback != null) {
                                callback.doAction();
                            }

                            // Runs only after the create dialog has finished, so the picker stays
                            // open while a name is entered.
                            dialog.cancel();
                            Toasts.show(context, context.getString(R.string.add_music_success));
                        });
                    } else {
                        MusicManager.getInstance().insertSelectMusic(context, playlists.get(which - 1).id, music);
                        if (callback != null) {
                            callback.doAction();
                        }

                        dialog.cancel();
                        Toasts.show(context, context.getString(R.string.add_music_success));
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * The id is the decimal string of the name's hashCode; for example, "A" has hashCode 65 and so
     * gets id "65". Both date fields use the same current time.
     */
    public static void createPlaylist(final Context context, final PlaylistCallback callback) {
        new PlaylistActions(context).create(string -> {
            Playlist playlist = new Playlist();
            playlist.id = "" + string.hashCode();
            playlist.name = string;
            playlist.icon = "";
            playlist.dateAdded = System.currentTimeMillis();
            playlist.dateModified = System.currentTimeMillis();
            MLog.d(playlist.toString());
            long result = MusicManager.getInstance().createPlaylist(context, playlist);
            // A result of -2 means a playlist with this name, in any case, already exists. The
            // callback then runs with that playlist's id, so the song goes into it.
            if (result == -2) {
                Toasts.show(context, R.string.existed_same_playlist);
                for (Playlist existing : MusicManager.getInstance().getAllPlaylists(context)) {
                    if (string.equalsIgnoreCase(existing.name)) {
                        playlist.id = existing.id;
                        break;
                    }
                }
            }
            // If no existing name matched in the loop, the hash-based id is kept.
            if (callback != null){
                callback.doAction(playlist.id);
            }
        }, "");
    }

    /**
     * An empty path shows a toast and returns. Otherwise the file Uri from Utils.getFileUri is
     * sent to a chooser with read permission granted.
     */
    public static void share(Context context, Music music) {
        if (TextUtils.isEmpty(music.data)) {
            Toasts.show(context, "歌曲地址为空，不支持分享");
            return;
        }

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_intent.setType("audio/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, Utils.getFileUri(context, music.data));
        context.startActivity(Intent.createChooser(share_intent, context.getString(R.string.share_to)));
    }

    /**
     * The file is deleted only when the box is checked and the path does not start with "http".
     * Otherwise the song is only marked. On SDK 30+, deleteFile returns false after launching
     * consent, so success is handled later in onActivityResult using the fields stored here.
     */
    @SuppressLint("InflateParams")
    public void delete(final Activity activity, final Music music, final DeleteCallback callback) {
        this.curMusic = music;
        this.deleteCallback = callback;

        View view = View.inflate(activity, R.layout.alert_music_delete_layout, null);
        final CheckBox deleteCheckBox = view.findViewById(R.id.alert_delete_check);

        new ColorAlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.title_delete))
                .setMessage(music.data)
                .setView(view)
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    if (deleteCheckBox.isChecked() && !music.data.startsWith("http")) {
                        // On SDK 30+ this is always false, and before 30 a failed File.delete
                        // shows nothing and skips the callback.
                        if (deleteFile(activity, music)) {
                            refreshSystemMediaStore(activity, music.data);
                            callback.doAction(true);
                            Toasts.show(activity, activity.getString(R.string.music_info_delete_success));
                        }
                    } else {
                        // Marks the song as removed in the model without touching the file; the
                        // callback receives false.
                        music.isDelete = 1;
                        callback.doAction(false);

                        Toasts.show(activity, activity.getString(R.string.music_info_delete_success));
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Below SDK 30 the file is removed directly. From 30 on, the method starts the system delete
     * consent with code 13107 and returns false whatever happens, including when no MediaStore row
     * exists or sending fails.
     */
    public static boolean deleteFile(Activity activity, Music music) {
        if (Build.VERSION.SDK_INT < 30) {
            return new File(music.data).delete();
        }

        Uri uri = getAudioFileUri(activity, music);
        if (uri == null) {
            return false;
        }

        try {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 13107,
                    null, 2, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds the first row in the external Files table whose DATA equals the absolute path, then
     * builds an external Audio Media Uri from its _ID. Returns null when the cursor is null or
     * empty, and closes the cursor in both cases.
     */
    public static Uri getAudioFileUri(Context context, Music music) {
        File audioFile = new File(music.data);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{audioFile.getAbsolutePath()}, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            @SuppressLint("Range")
            long mediaId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), mediaId);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Shows read-only details, and its modify button opens modify. The song and callback are
     * stored first so that a 13108 result can save with them.
     */
    @SuppressLint("InflateParams")
    public void property(final Context context, final Music music, Callback callback) {
        this.curMusic = music;
        this.modifyCallback = callback;

        View view = View.inflate(context, R.layout.alert_music_info, null);

        TextView music_info_title = (TextView) view.findViewById(R.id.music_info_title);
        TextView music_info_artist = (TextView) view.findViewById(R.id.music_info_artist);
        TextView music_info_album = (TextView) view.findViewById(R.id.music_info_album);
        TextView music_info_duration = (TextView) view.findViewById(R.id.music_info_duration);
        TextView music_info_size = (TextView) view.findViewById(R.id.music_info_size);
        TextView music_info_path = (TextView) view.findViewById(R.id.music_info_path);

        music_info_title.setText(getFormatValue(music.title));
        music_info_artist.setText(getFormatValue(music.artist));
        music_info_album.setText(getFormatValue(music.album));
        music_info_duration.setText(getDuration(music.duration));
        // Size stays unset for an empty path; for a missing file File.length gives 0.
        if (!TextUtils.isEmpty(music.data)) {
            File file = new File(music.data);
            music_info_size.setText(Utils.getMediaFormatSize(file.length()));
        }
        music_info_path.setText(getFormatValue(music.data));

        new ColorAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.music_info))
                .setView(view)
                .setPositiveButton(R.string.action_modify, (dialog, which) ->
                        modify(context, music, callback))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Empty fields keep the song's previous values. Before SDK 30 the tags are saved at once; from
     * 30 on, saving waits for write consent.
     */
    @SuppressLint("InflateParams")
    public static void modify(final Context context, final Music music, final Callback callback) {
        View view = View.inflate(context, R.layout.alert_modify_music_info, null);

        final EditText music_info_title = (EditText) view.findViewById(R.id.music_info_title);
        final EditText music_info_artist = (EditText) view.findViewById(R.id.music_info_artist);
        final EditText music_info_album = (EditText) view.findViewById(R.id.music_info_album);

        music_info_title.setText(getFormatValue(music.title));
        music_info_artist.setText(getFormatValue(music.artist));
        music_info_album.setText(getFormatValue(music.album));

        music_info_title.requestFocus();
        music_info_title.setSelection(music_info_title.getText().length());

        new ColorAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.music_info_modify))
                .setView(view)
                .setPositiveButton(R.string.action_save, (dialog, which) -> {
                    // The song object is changed right away, before any consent or file write.
                    if (!TextUtils.isEmpty(music_info_title.getText().toString())) {
                        music.title = music_info_title.getText().toString();
                    }
                    if (!TextUtils.isEmpty(music_info_artist.getText().toString())) {
                        music.artist = music_info_artist.getText().toString();
                    }
                    if (!TextUtils.isEmpty(music_info_album.getText().toString())) {
                        music.album = music_info_album.getText().toString();
                    }
                    // The context is cast to Activity to launch the request. When no MediaStore
                    // row is found, nothing is launched and nothing is saved.
                    if (Build.VERSION.SDK_INT >= 30) {
                        Uri uri = getAudioFileUri(context, music);
                        if (uri != null) {
                            try {
                                PendingIntent pendingIntent = MediaStore.createWriteRequest(context.getContentResolver(),
                                        Collections.singletonList(uri));
                                ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        13108, null, 2, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        saveModify(context, music, callback);
                    }
                }).setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * The callback runs before the file is read, so it has already run even when a later step
     * throws and the failure toast appears. jaudiotagger writes title, artist and album and
     * commits them, and then the path is rescanned.
     */
    public static void saveModify(final Context context, final Music music, final Callback callback) {
        try {
            callback.doAction();

            AudioFile audioFile = AudioFileIO.read(new File(music.data));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, music.title);
            tag.setField(FieldKey.ARTIST, music.artist);
            tag.setField(FieldKey.ALBUM, music.album);
            audioFile.commit();
            refreshSystemMediaStore(context, music.data);

            Toasts.show(context, context.getString(R.string.music_info_modify_success));
        } catch (Exception e) {
            Toasts.show(context, context.getString(R.string.music_info_modify_failure));
            e.printStackTrace();
        }
    }

    /**
     * Passing a null MIME type lets the scanner detect the type itself. There is no completion
     * callback, and exceptions are only printed.
     */
    public static void refreshSystemMediaStore(Context context, String path) {
        try {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                    new String[]{null}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除歌单里的歌曲
     *
     * @param playlist 歌单
     * @param music    要删除的歌曲
     * @param callback 回调
     */
    public static void deleteFromPlaylist(final Context context, final Playlist playlist, final Music music, final Callback callback) {
        new ColorAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.title_remove))
                .setMessage(context.getString(R.string.remove_music_from_playlist, music.title, playlist.name))
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    // Removes the song from this playlist only; its other playlists keep it.
                    MusicDatabaseHelper.getDatabase(context).delete("playlistDetails", "playlistId = ? AND musicId = ?", new String[]{playlist.id, music.id});
                    // Runs right after the row delete so the caller can refresh its list.
                    callback.doAction();

                    Toasts.show(context, context.getString(R.string.music_info_delete_success));
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * 歌曲排序
     *
     * @param callback 回调
     */
    public static void showOrderDialog(final Context context, final Callback callback) {
        // The stored order name is looked up in music_sortby_map, which must line up index by
        // index with the music_sortby labels. If no name matches, item 0 is checked.
        int checkedItem = 0;
        final String[] sortByValues = context.getResources().getStringArray(R.array.music_sortby_map);
        String checkedOrderName = SettingPreferences.getMusicOrderName(context);
        for (int i = 0; i < sortByValues.length; i++) {
            if (sortByValues[i].equals(checkedOrderName)) {
                checkedItem = i;
                break;
            }
        }
        final int origin = checkedItem;
        new ColorAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.music_sort))
                .setSingleChoiceItems(R.array.music_sortby, checkedItem, (dialog, which) -> {
                    // Tapping the item that is already checked only closes the dialog; any other
                    // item is saved and triggers the callback.
                    if (origin != which) {
                        SettingPreferences.setMusicOrderName(context, sortByValues[which]);
                        callback.doAction();
                    }
                    dialog.dismiss();
                }).show();
    }

    /**
     * Null or empty input, trimmed blank text, "null" in any case, or text containing lowercase
     * "unknown" all become "<unknown>". For example, " Unknown Artist " trims to "Unknown Artist",
     * which has no lowercase "unknown" and is kept.
     */
    public static String getFormatValue(String value) {
        if (TextUtils.isEmpty(value)) return "<unknown>";

        String res = value.trim();

        if ("".equals(res) || res.equalsIgnoreCase("null") || res.contains("unknown")) {
            res = "<unknown>";
        }

        return res;
    }

    /**
     * 将字符类型的时长转成 00:00
     *
     * @param value 字符串类型时长 MS
     */
    public static String getDuration(String value) {
        // The value must be a plain integer in milliseconds. Text such as "215000.0" makes
        // parseInt throw NumberFormatException, while a null or "null" value returns "<unknown>".
        String duration = getFormatValue(value);
        if (duration.equals("<unknown>")) {
            return duration;
        }

        return TimeUtil.getMediaTime(Integer.parseInt(duration));
    }

}
