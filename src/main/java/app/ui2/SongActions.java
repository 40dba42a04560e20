/*
 * Song-level actions for the music screens: picking a playlist, choosing a ringtone type, finding
 * a file's MediaStore URI, showing song details, sorting, sharing, deleting and writing tags. Most
 * of them build an AlertBuilder dialog whose DialogParams carry a title, items or a custom view,
 * and hand clicks to a listener class that does the work. The singleton instance keeps the current
 * song, delete callback and listener. showDeleteDialog, showSongInfo and editTag set these fields,
 * and onActivityResult reads them back for requests 13107 and 13108, so one of those methods must
 * run first.
 */
package app.ui2;

import com.cytevia.music.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.music.MusicRepository;
import app.playlist.PlaylistDialogListener;
import app.model.Music;
import app.model.Playlist;
import app.alert.DialogParams;
import lyric.view.AlertBuilder;

public final class SongActions {
    /**
     * Shared holder for state that must last until onActivityResult; it tracks only one song's
     * pending request at a time.
     */
    public static final SongActions instance = new SongActions();
    public Music song;
    public DeleteCallback callback;
    public MusicListener listener;

    public static void showPlaylistPicker(Context context, Music music, MusicListener callback) {
        MusicRepository repository = MusicRepository.getInstance();
        ArrayList<Playlist> cached = (ArrayList<Playlist>) repository.playlists.payload;
        // Uses the repository's payload list when it has entries, otherwise queries the playlists;
        // the cast expects payload to be an ArrayList.
        List<Playlist> playlists = cached.size() <= 0 ? repository.playlists.queryPlaylists(context) : cached;
        int size = playlists.size();
        // Slot 0 is reserved for the new-playlist entry, so playlist i appears at index i + 1;
        // with two playlists the items array holds three entries.
        String[] items = new String[size + 1];
        items[0] = context.getString(R.string.new_playlist);
        for (int i = 0; i < size; i++) {
            items[i + 1] = playlists.get(i).name;
        }
        AlertBuilder builder = new AlertBuilder(context);
        DialogParams params = (DialogParams) builder.params;
        params.title = context.getString(R.string.chose_playlist);
        params.items = items;
        // The listener gets the same playlists list, so a clicked index above 0 can be mapped back
        // to a playlist.
        params.onClickListener = new SongActionListener(context, music, callback, playlists, 1);
        builder.setNegativeButton(null);
        builder.show();
    }

    public static void setAsRingtone(final Activity context, final Music music) {
        // Before API 23 there is no write-settings permission to check, so the ringtone-type
        // dialog opens directly; later versions need Settings.System.canWrite to be true.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context)) {
            AlertBuilder builder = new AlertBuilder(context);
            String title = context.getString(R.string.chose_ringtone_type);
            ((DialogParams) builder.params).title = title;
            String[] items = context.getResources().getStringArray(R.array.ringtone_types);
            DialogInterface.OnClickListener listener = new PlaylistDialogListener(music, 1, context);
            DialogParams alertController = (DialogParams) builder.params;
            alertController.items = items;
            alertController.onClickListener = listener;
            builder.setNegativeButton(null);
            builder.show();
        } else {
            AppUtils.showToast(context, context.getString(R.string.requires_system_settings_permissions));
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                // Opens the system screen for granting write-settings access to this package, only
                // when some activity resolves the intent; the result comes back under request code
                // 8738.
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivityForResult(intent, 8738);
                }
            }
        }
    }

    /**
     * Looks up the row in the external files table whose _data column equals the song file's
     * absolute path. It then builds a URI in the external audio collection from that row's _id. It
     * returns null when the query gives no cursor or no row, and the cursor is closed on both
     * paths.
     */
    public static Uri findAudioUri(Context context, Music music) {
        File file = new File(music.data);
        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Files.getContentUri("external");
        String[] projection = { "_id" };
        String[] selectionArgs = { file.getAbsolutePath() };
        String selection = "_data=?";
        Cursor cursor = contentResolver.query(baseUri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_id");
            long id = cursor.getLong(columnIndex);
            Uri audioUri = MediaStore.Audio.Media.getContentUri("external");
            Uri result = ContentUris.withAppendedId(audioUri, id);
            cursor.close();
            return result;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    // Trimmed value, or "<unknown>" when empty, "null" or containing "unknown"
    public static String valueOrUnknown(String value) {
        boolean empty = TextUtils.isEmpty(value);
        String result = "<unknown>";
        if (!empty) {
            String trimmed = value.trim();
            // The "unknown" check is case-sensitive but the "null" check is not, so "Unknown
            // Artist" is kept, while "NULL", "<unknown>" and whitespace-only values all become
            // "<unknown>".
            if (!trimmed.isEmpty() && !trimmed.equalsIgnoreCase("null") && !trimmed.contains("unknown")) {
                result = trimmed;
            }
        }
        return result;
    }

    /**
     * Asks the media scanner to index one path through the application context, with no MIME hint
     * and no completion callback; exceptions are only printed.
     */
    public static void scanMediaFile(Context context, String path) {
        try {
            Context appContext = context.getApplicationContext();
            final String[] paths = { path };
            String[] mimeTypes = { null };
            MediaScannerConnection.scanFile(appContext, paths, mimeTypes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes title, artist and album into the file's tags, then rescans so the library picks them
     * up. Any exception shows the failure toast, after the listener has already been told.
     */
    public static void saveTags(Context context, Music music, MusicListener callback) {
        try {
            callback.onComplete();
            File file = new File(music.data);
            AudioFile editor = AudioFileIO.read(file);
            // getTagOrCreateDefault supplies a fresh tag when the file has none, and setTag
            // attaches it so that commit writes the fields set below.
            Tag tagFields = editor.getTagOrCreateDefault();
            editor.setTag(tagFields);
            tagFields.setField(FieldKey.TITLE, music.title);
            tagFields.setField(FieldKey.ARTIST, music.artist);
            tagFields.setField(FieldKey.ALBUM, music.album);
            editor.commit();
            scanMediaFile(context, music.data);
            AppUtils.showToast(context, context.getString(R.string.save_success));
        } catch (Exception e) {
            AppUtils.showToast(context, context.getString(R.string.save_exception));
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts a reload-music action and puts the caller's identifier in the "from" extra.
     */
    public static void sendReloadBroadcast(Context context, String from) {
        Intent intent = new Intent("com.cytevia.greenmusic.RELOAD_MUSIC");
        intent.putExtra("from", from);
        context.sendBroadcast(intent);
    }

    public static void shareSong(Context context, Music music) {
        // Without a file path there is nothing to attach, so only a toast is shown.
        if (TextUtils.isEmpty(music.data)) {
            AppUtils.showToast(context, "\u6b4c\u66f2\u5730\u5740\u4e3a\u7a7a\uff0c\u4e0d\u652f\u6301\u5206\u4eab");
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
        // attached content URI.
        intent.addFlags(1);
        intent.setType("audio/*");
        String filePath = music.data;
        Uri fileUri;
        if (Build.VERSION.SDK_INT < 24) {
            fileUri = Uri.fromFile(new File(filePath));
        } else {
            String authority = context.getPackageName() + ".provider";
            File file = new File(filePath);
            fileUri = FileProvider.getUriForFile(context, authority, file);
        }
        intent.putExtra("android.intent.extra.STREAM", fileUri);
        String chooserTitle = context.getString(R.string.share_music);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        context.startActivity(chooser);
    }

    public static void showSortOrderDialog(Context context, MusicListener listener) {
        // The stored order name is located in this array. selectedIndex stays 0 when
        // "musicOrderName" is unset (its default is "title") or matches no entry.
        String[] orders = context.getResources().getStringArray(2130903044);
        String activeOrder = AppUtils.getPreferences(context).getString("musicOrderName", "title");
        int selectedIndex = 0;
        for (int i = 0; i < orders.length; i++) {
            if (orders[i].equals(activeOrder)) {
                selectedIndex = i;
                break;
            }
        }
        AlertBuilder builder = new AlertBuilder(context);
        String title = context.getString(R.string.sort_select_title);
        ((DialogParams) builder.params).title = title;
        OrderSelectListener clickListener = new OrderSelectListener(selectedIndex, context, orders, listener);
        // The index found in orders becomes the checked item of R.array.sort_array, so the two
        // arrays are expected to line up by position.
        builder.setSingleChoiceItems(R.array.sort_array, selectedIndex, clickListener);
        builder.show();
    }

    /**
     * Opens the tag editor for the song; the listener is kept for the write request that API 30+
     * answers in onActivityResult.
     */
    public static void editTag(Activity activity, Music song, MusicListener listener) {
        instance.song = song;
        instance.listener = listener;
        // Reuses the song-info dialog's positive-button listener by calling it directly, with no
        // dialog.
        new TagEditClickListener(activity, song, listener, 1).onClick(null, 0);
    }

    /**
     * Shows a confirmation dialog with the file path as its message and an inflated view holding a
     * checkbox; the positive button passes the checkbox, song and callback to SongActionListener.
     * The song and callback are stored first so onActivityResult can complete a delete answered
     * under request 13107.
     */
    public final void showDeleteDialog(Activity activity, Music song, DeleteCallback callback) {
        this.song = song;
        this.callback = callback;
        View view = View.inflate(activity, 2131492902, null);
        CheckBox checkBox = (CheckBox) view.findViewById(2131296360);
        AlertBuilder builder = new AlertBuilder(activity);
        String title = activity.getString(2131820925);
        DialogParams params = (DialogParams) builder.params;
        params.title = title;
        params.message = song.data;
        params.view = view;
        builder.setPositiveButton(2131820610, new SongActionListener(checkBox, song, activity, callback, 0));
        builder.setNegativeButton(null);
        builder.show();
    }

    // 13107: delete request, 13108: tag edit request
    public final void onActivityResult(Context context, int requestCode, int resultCode) {
        // resultCode -1 is Activity.RESULT_OK. Success is handled only on API 30 and above; every
        // other result for these two codes shows a failure toast.
        if (Build.VERSION.SDK_INT >= 30 && resultCode == -1) {
            if (requestCode == 13107) {
                scanMediaFile(context, song.data);
                callback.onDeleted(true);
                callback = null;
                AppUtils.showToast(context, context.getString(2131820801));
            } else if (requestCode == 13108) {
                saveTags(context, song, listener);
            }
        } else if (requestCode == 13107) {
            AppUtils.showToast(context, "\u5220\u9664\u5931\u8d25");
        } else if (requestCode == 13108) {
            AppUtils.showToast(context, "\u4fee\u6539\u5931\u8d25");
        }
    }

    /**
     * Fills the info dialog's text views, passing each field through valueOrUnknown; the positive
     * button opens the tag editor with the stored listener.
     */
    public final void showSongInfo(Context context, Music song, MusicListener listener) {
        this.song = song;
        this.listener = listener;
        View view = View.inflate(context, 2131492903, null);
        TextView titleView = (TextView) view.findViewById(2131296690);
        TextView artistView = (TextView) view.findViewById(2131296686);
        TextView albumView = (TextView) view.findViewById(2131296685);
        TextView durationView = (TextView) view.findViewById(2131296687);
        TextView sizeView = (TextView) view.findViewById(2131296689);
        TextView pathView = (TextView) view.findViewById(2131296688);
        titleView.setText(valueOrUnknown(song.title));
        artistView.setText(valueOrUnknown(song.artist));
        albumView.setText(valueOrUnknown(song.album));
        String duration = valueOrUnknown(song.duration);
        // A known duration must parse as an int before it is formatted; "<unknown>" is shown
        // unchanged.
        durationView.setText(!duration.equals("<unknown>") ? AppUtils.formatTime(Integer.parseInt(duration)) : duration);
        if (!TextUtils.isEmpty(song.data)) {
            // The size comes from the file on disk, so a missing file shows 0 bytes; with no path,
            // the size view keeps its layout text.
            sizeView.setText(AppUtils.formatFileSize(new File(song.data).length()));
        }
        pathView.setText(valueOrUnknown(song.data));
        AlertBuilder builder = new AlertBuilder(context);
        String title = context.getString(2131820797);
        DialogParams params = (DialogParams) builder.params;
        params.title = title;
        params.view = view;
        builder.setPositiveButton(2131820608, new TagEditClickListener(context, song, listener, 1));
        builder.setNegativeButton(null);
        builder.show();
    }
}
