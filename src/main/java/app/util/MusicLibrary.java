/*
 * Holds one of two unrelated kinds of state, chosen by the constructor: a map of known songs for
 * the music table, or DialogParams plus a theme for building an AppDialog. buildSelection writes
 * the SQL WHERE clause from preferences and the selected path filters. querySongs reads matching
 * rows, drops rows whose id contains "insert" or that are flagged deleted, collects rows whose
 * files are stale for optional deletion, and fills the map only when its first argument is 1.
 * insertSongs first calls querySongs to refresh that map, then writes only unseen ids in a single
 * transaction. createDialog copies each set parameter into the dialog's controller, and showDialog
 * builds the dialog and shows it. Each method casts target to the type it expects, so using the
 * song methods on a dialog instance, or the reverse, fails with a ClassCastException.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;

import app.music.MusicDatabaseHelper;
import app.alert.AppDialog;
import app.alert.DialogController;
import app.alert.DialogParams;
import app.alert.ItemAdapter;
import app.alert.ItemClickListener;
import app.ui2.AppUtils;
import app.ui2.FileUtils;
import android.content.DialogInterface;
import app.model.Music;
import app.model.SearchResult;
import text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

// Shared holder: depending on the constructor it backs the song table or a dialog builder
public class MusicLibrary {
    /**
     * Meaning depends on the constructor: a HashMap of known songs by id, or the DialogParams.
     */
    public final Object target;
    /**
     * Favourite count after querySongs, or the dialog theme, matching the target.
     */
    public int count;

    /**
     * Song-table form: target is an empty map, and count starts at 0 until querySongs sets it.
     */
    public MusicLibrary() {
        this.target = new HashMap();
    }

    /**
     * The theme resolved from 0 is passed as i, so the two-argument constructor resolves it again
     * and stores that resolved id in count.
     */
    public MusicLibrary(Context context) {
        this(context, AppDialog.resolveDialogTheme(context, 0));
    }

    /**
     * alias picks the underscore-prefixed column names and adds the .aac and .ogg exclusions;
     * without alias, the plain size and data names are used. Example: scanSmallMusic off, alias
     * false, and one selected filter labelled a'b gives "size >= 0 AND data not like '%a''b%'".
     */
    public static String buildSelection(Context context, boolean alias) {
        String firstColumn = alias ? "_size" : "size";
        String secondColumn = alias ? "_data" : "data";
        StringBuilder builder = new StringBuilder();
        SharedPreferences preferences = AppUtils.getPreferences(context);
        // When the preference is true, rows whose size is 102400 or less are left out; otherwise
        // every row with a size of 0 or more passes.
        if (preferences.getBoolean("scanSmallMusic", false)) {
            builder.append(firstColumn);
            builder.append(" > 102400");
        }
        else {
            builder.append(firstColumn);
            builder.append(" >= 0");
        }
        if (alias) {
            builder.append(" AND ");
            builder.append(secondColumn);
            builder.append(" not like '%.aac%'");
        }
        if (alias) {
            builder.append(" AND ");
            builder.append(secondColumn);
            builder.append(" not like '%.ogg%'");
        }
        // Each selected filter adds one more AND clause; filters that are not selected add
        // nothing.
        for (SearchResult searchResult : (Collection<SearchResult>) AppUtils.getPathFilters(context).values()) {
            if (!searchResult.selected) {
                continue;
            }
            String filter = searchResult.label;
            builder.append(" AND ");
            builder.append(secondColumn);
            builder.append(" not like '%");
            // Each single quote is doubled so it stays inside the SQL string literal.
            builder.append(filter.replace("'", "''"));
            builder.append("%'");
        }
        return builder.toString();
    }

    /**
     * Null and empty strings both become "", because SQLiteStatement.bindString throws on null.
     */
    public static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Parameters are only copied into the controller when set, so anything left null keeps the
     * controller's own default.
     */
    public AppDialog createDialog() {
        AppDialog dialog = new AppDialog(((DialogParams) target).context, count);
        final DialogParams params = (DialogParams) target;
        DialogController controller = dialog.alert;
        if (params.customTitleView != null) {
            controller.customTitleView = params.customTitleView;
        } else {
            if (params.title != null) {
                controller.title = params.title;
                TextView textView = controller.titleView;
                // The view is updated only if it already exists; the title field is stored either
                // way.
                if (textView != null) {
                    textView.setText(params.title);
                }
            }
            if (params.icon != null) {
                controller.icon = params.icon;
                ImageView imageView = controller.iconView;
                if (imageView != null) {
                    // 0 is View.VISIBLE, so an icon view is shown once an icon is set.
                    imageView.setVisibility(0);
                    controller.iconView.setImageDrawable(params.icon);
                }
            }
        }
        if (params.message != null) {
            controller.message = params.message;
            TextView textView2 = controller.messageView;
            if (textView2 != null) {
                textView2.setText(params.message);
            }
        }
        if (params.positiveButtonText != null) {
            // -1, -2 and -3 are the DialogInterface positive, negative and neutral button ids.
            controller.setButton(-1, params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            controller.setButton(-2, params.negativeButtonText, params.negativeButtonListener);
        }
        if (params.neutralButtonText != null) {
            controller.setButton(-3, params.neutralButtonText, params.neutralButtonListener);
        }
        // A list is built when either items or an adapter is given; a given adapter takes
        // priority, and the items are wrapped in an ItemAdapter only when no adapter is given.
        if (!(params.items == null && params.adapter == null)) {
            ListView listView = (ListView) params.inflater.inflate(controller.listLayout, null);
            int resourceId = params.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
            ListAdapter listAdapter = params.adapter;
            if (listAdapter == null) {
                ContextThemeWrapper contextWrapper = params.context;
                listAdapter = new ItemAdapter(contextWrapper, resourceId, params.items);
            }
            controller.adapter = listAdapter;
            controller.checkedItem = params.checkedItem;
            if (params.onClickListener != null) {
                listView.setOnItemClickListener(new ItemClickListener(params, controller));
            }
            if (params.isSingleChoice) {
                // 1 is ListView.CHOICE_MODE_SINGLE, so one row stays checked.
                listView.setChoiceMode(1);
            }
            controller.listView = listView;
        }
        if (params.view != null) {
            controller.view = params.view;
            controller.viewSpacingSpecified = false;
        }
        dialog.setCancelable(params.cancelable);
        if (params.cancelable) {
            // Tapping outside the dialog cancels it only when the dialog is cancelable.
            dialog.setCanceledOnTouchOutside(true);
        }
        // Cancel and dismiss listeners are always cleared here, whatever params holds.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener keyListener = params.onKeyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    /**
     * Returns 0 for a null context or a null or empty list; otherwise it returns the full input
     * size, which counts songs skipped below as well as rows written.
     */
    public int insertSongs(Context context, ArrayList arrayList) {
        if (context == null || arrayList == null || arrayList.isEmpty()) {
            return 0;
        }
        // Refreshes the map of known songs so existing ids are skipped below
        querySongs(1, context, "");
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        // REPLACE rewrites a row whose _id already exists; the 19 placeholders follow the column
        // order here, and the binds below refer to them by index, not by the order in which they
        // are written.
        SQLiteStatement statement = database.compileStatement("replace into music(_id,title,album,artist,favourite,folder,data,duration,size,show_lyric,show_artist,lyric_offset,date_added,date_modified,is_delete,online_history,play_speed,play_pitch,background_blur) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        database.beginTransaction();
        try {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Music s = (Music) it.next();

            if (s.musicId.contains("insert")) {
                continue;
            }
            // The map only holds rows that querySongs kept, so rows it filtered out, such as
            // deleted, online-history or stale rows, are not in the map and get replaced here.
            if (((HashMap) target).get(s.musicId) != null) {
                continue;
            }
            statement.bindString(1, s.musicId);

            statement.bindString(2, nullToEmpty(s.title));

            statement.bindString(3, nullToEmpty(s.album));

            statement.bindString(4, nullToEmpty(s.artist));

            statement.bindLong(5, s.favourite);

            statement.bindLong(10, s.showLyric);

            statement.bindLong(11, s.showPortrait);

            statement.bindLong(12, s.lyricOffset);

            statement.bindLong(15, s.isDelete);

            statement.bindLong(16, s.onlineHistory);

            statement.bindString(17, nullToEmpty(s.playSpeed));

            // onlineData is bound to the play_pitch column, the same column querySongs reads back
            // into onlineData.
            statement.bindString(18, nullToEmpty(s.onlineData));

            statement.bindLong(19, s.backgroundBlur);

            statement.bindString(6, nullToEmpty(s.folder));

            statement.bindString(7, nullToEmpty(s.data));

            statement.bindString(8, nullToEmpty(s.duration));
            statement.bindLong(9, s.size);

            statement.bindLong(13, s.dateAdded);
            statement.bindLong(14, s.dateModified);
            statement.execute();
            // Clears the values so the same compiled statement can be used for the next song.
            statement.clearBindings();
        }
        // Without this call endTransaction rolls back, so an exception on any song keeps none of
        // the batch.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            statement.close();
        }
        return arrayList.size();
    }

    // i selects the filter (artist, album, folder or favourite) matched against str; records whose files are gone may be deleted
    public ArrayList querySongs(int i, Context context, String str) {
        ArrayList arrayList2 = new ArrayList();
        if (context == null) {
            return arrayList2;
        }
        HashMap hashMap = (HashMap) this.target;
        // The map is cleared on every call, so after a call with i other than 1 it is left empty.
        hashMap.clear();
        String[] strArr = {"_id", "title", "data", "duration", "folder", "favourite", "album", "artist", "size", "online_history", "is_delete", "show_lyric", "show_artist", "lyric_offset", "play_speed", "play_pitch", "background_blur", "date_added", "date_modified"};
        StringBuilder sb2 = new StringBuilder(buildSelection(context, false));
        // Only values 1 to 4 from StringUtils.ordinal add a column filter; any other value leaves
        // just the base selection and the online-history test.
        int i3 = StringUtils.ordinal(i);
        if (i3 == 1) {
            sb2.append(" AND artist = '");
            sb2.append(str.replace("'", "''"));
            sb2.append("'");
        } else if (i3 == 2) {
            sb2.append(" AND album = '");
            sb2.append(str.replace("'", "''"));
            sb2.append("'");
        } else if (i3 == 3) {
            sb2.append(" AND folder = '");
            sb2.append(str.replace("'", "''"));
            sb2.append("'");
        } else if (i3 == 4) {
            sb2.append(" AND favourite = ");
            // str must be numeric here, or Integer.valueOf throws NumberFormatException.
            sb2.append(Integer.valueOf(str));
        }
        sb2.append(" AND online_history !=1 ");
        Cursor query = MusicDatabaseHelper.getDatabase(context).query("music", strArr, sb2.toString(), null, null, null, null);
        ArrayList arrayList3 = new ArrayList();
        // count is reset and then counts only the returned rows whose favourite is 1.
        this.count = 0;
        while (query.moveToNext()) {
            Music s = new Music();
            s.musicId = query.getString(query.getColumnIndex("_id"));
            // Rows skipped here are neither returned nor deleted.
            if (s.musicId.contains("insert")) {
                continue;
            }
            s.isDelete = query.getInt(query.getColumnIndex("is_delete"));
            if (s.isDelete == 1) {
                continue;
            }
            s.title = query.getString(query.getColumnIndex("title"));
            s.data = query.getString(query.getColumnIndex("data"));
            // Stale rows are not returned; their ids are collected for the optional delete after
            // the cursor closes.
            if (FileUtils.isStaleRecord(context, s.data)) {
                arrayList3.add(s.musicId);
            } else {
                // The folder is taken from the file path rather than the folder column:
                // "/music/a/song.mp3" gives "/music/a", and a path with no separator gives "/".
                int lastIndexOf = s.data.lastIndexOf(File.separator);
                if (lastIndexOf != -1) {
                    s.folder = s.data.substring(0, lastIndexOf);
                } else {
                    s.folder = "/";
                }
                s.artist = query.getString(query.getColumnIndex("artist"));
                s.album = query.getString(query.getColumnIndex("album"));
                s.favourite = query.getInt(query.getColumnIndex("favourite"));
                s.duration = query.getString(query.getColumnIndex("duration"));
                s.size = query.getLong(query.getColumnIndex("size"));
                s.onlineHistory = 0;
                s.showLyric = query.getInt(query.getColumnIndex("show_lyric"));
                s.showPortrait = query.getInt(query.getColumnIndex("show_artist"));
                s.lyricOffset = query.getInt(query.getColumnIndex("lyric_offset"));
                s.playSpeed = query.getString(query.getColumnIndex("play_speed"));
                s.onlineData = query.getString(query.getColumnIndex("play_pitch"));
                s.backgroundBlur = query.getInt(query.getColumnIndex("background_blur"));
                s.dateAdded = query.getLong(query.getColumnIndex("date_added"));
                s.dateModified = query.getLong(query.getColumnIndex("date_modified"));
                arrayList2.add(s);
                if (s.favourite == 1) {
                    this.count = this.count + 1;
                }
                // This tests the raw i, not the mapped i3, so the map is filled only when the
                // caller passes 1, as insertSongs does.
                if (i == 1) {
                    hashMap.put(s.musicId, s);
                }
            }
        }
        query.close();
        if (!arrayList3.isEmpty()) {
            Context context2 = context;
            // The delete runs only while the auto_del_not_exists_record setting is true, which is
            // also its default.
            if (context2.getSharedPreferences("setting", 0).getBoolean("auto_del_not_exists_record", true) && !arrayList3.isEmpty()) {
                // One placeholder per stale id; three ids give "DELETE FROM music WHERE _id IN (?,
                // ?, ?);".
                StringBuilder sb3 = new StringBuilder("DELETE FROM music WHERE _id IN (");
                for (int i4 = 0; i4 < arrayList3.size(); i4++) {
                    sb3.append("?");
                    if (i4 < arrayList3.size() - 1) {
                        sb3.append(", ");
                    }
                }
                sb3.append(");");
                SQLiteStatement statement = MusicDatabaseHelper.getDatabase(context2).compileStatement(sb3.toString());
                for (int i5 = 0; i5 < arrayList3.size(); i5++) {
                    // Bind indexes start at 1, so the id at list position i5 goes to placeholder
                    // i5 + 1.
                    statement.bindString(i5 + 1, (String) arrayList3.get(i5));
                }
                try {
                    statement.execute();
                } finally {
                    statement.close();
                }
            }
        }
        return arrayList2;
    }

    public AppDialog showDialog() {
        AppDialog dialog = createDialog();
        dialog.show();
        return dialog;
    }

    /**
     * The wrapper uses the theme resolved from i, but count keeps i itself, and createDialog later
     * passes that to AppDialog.
     */
    public MusicLibrary(Context context, int i) {
        DialogParams dialogParams = new DialogParams(new ContextThemeWrapper(context, AppDialog.resolveDialogTheme(context, i)));
        this.target = dialogParams;
        this.count = i;
    }
}
