package app.music;

import app.compat.ExecuteTask;

import view.MetadataEntry;
import view.ViewRefresher;

import accessibility.PitchUtil;

import media.ServiceBridge;
import media.FontProvider;
import media.AppContext;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.emoji2.text.o_2;
import androidx.fragment.app.F_2;
import androidx.fragment.app.N_2;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.s_2;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.listener.MainPlaybackHandler;

import menu.CompatMenu;
import menu.MenuWrapper;
import menu.PlaybackBinder;

import menuitem.CompatMenuItem;

import action.ActionModeWrapper;
import action.CompatActionMode;

import app.ui.CallbackDispatcher;

import app.ui.dialog.BrightnessDialog;
import app.ui.dialog.ValueCallback;

import collection.FontRequest;
import collection.DeleteCallback;
import collection.ItemSet;

import pool.ObjectPool;

import lyric.DesktopLyric;

import model.FolderInfo;
import app.model.Music;
import app.model.ScanResult;

import pager.PageActionCommand;

import app.playback.MediaScanner;

import app.ui2.AppUtils;
import common.CoverLoadTask;
import app.ui2.FileUtils;

import app.util.MusicLibrary;

import validation.Checks;

/**
 * Each constructor stores a different `mode` and assigns the four untyped fields their own roles.
 * A method may only be called on an instance built for the matching mode, otherwise its casts
 * fail.
 */
public class MusicRepository implements ServiceBridge, ValueCallback {
    public static volatile MusicRepository instance;
    public Object source;
    public Object store;
    public Object target;
    public Object owner;
    public int    mode;

    public MusicRepository(AppContext appContext) {
        this.mode = 1;
        this.owner = appContext;
        this.store = new ArrayList();
    }

    /**
     * Double-checked locking. `instance` is volatile, so other threads never see a half-built
     * object. Mode 0 falls into the default branch.
     */
    public static MusicRepository getInstance() {
        if (instance == null) {
            synchronized (MusicRepository.class) {
                if (instance == null) {
                    instance = new MusicRepository(0);
                }
            }
        }
        return instance;
    }

    /**
     * Mode 6 leaves every field null. The ViewPager2 constructor fills them in afterwards.
     */
    public MusicRepository(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 3:
                this.store = new ArrayList();
                this.source = new HashMap();
                this.target = new HashMap();
                break;
            case 4:
                this.store = new ItemSet();
                this.source = new SparseArray();
                this.target = new FontRequest();
                this.owner = new ItemSet();
                break;
            case 6:
                break;
            case 7:
                this.store = new ObjectPool(10);
                this.source = new DeleteCallback();
                this.target = new ArrayList();
                this.owner = new HashSet();
                break;
            default:
                this.store = new MusicLibrary();
                this.source = new F_2(13);
                this.target = new CallbackDispatcher(3);
                this.owner = new F_2(14);
                break;
        }
    }

    @Override
    public void startService() {
        this.source = new FontProvider(this, (AppContext)this.owner);
        ((FontProvider)this.source).onCreate();
    }

    /**
     * Posting to the owner's handler makes the session setup run on that handler's thread, not on
     * the caller's.
     */
    @Override
    public void attachSession(MediaSessionCompat$Token sessionToken) {
        ((AppContext)this.owner).handler.post(new ExecuteTask(this, sessionToken, 5, false));
    }

    public MusicRepository(Context context, ActionMode.Callback callback) {
        this.mode = 5;
        this.source = context;
        this.store = callback;
        this.target = new ArrayList();
        this.owner = new DeleteCallback();
    }

    /**
     * A duplicate add throws before the list changes. Only the insertion itself holds the list
     * lock.
     */
    public void addFragment(s_2 t) {
        if (((ArrayList)this.store).contains(t)) {
            throw new IllegalStateException("Fragment already added: " + t);
        }
        synchronized ((ArrayList)this.store) {
            ((ArrayList)this.store).add(t);
        }
        t.k = true;
    }

    @Override
    public void onValueChanged(int value) {
        switch (this.mode) {
            case 8:
                ((Music)this.target).playSpeed = String.valueOf(value);
                ((MainPlaybackHandler)this.owner).refresh();
                break;
            default:
                ((Music)this.target).playPitch = String.valueOf(value);
                ((MainPlaybackHandler)this.owner).refresh();
                break;
        }
    }

    public void deleteMusic(Context context, String musicId) {
        MusicLibrary musicLibrary = (MusicLibrary)this.store;
        musicLibrary.getClass();
        boolean isEmpty = TextUtils.isEmpty(musicId);
        if (context != null && !isEmpty) {
            int deleted = MusicDatabaseHelper.getDatabase(context).delete("music", "_id = ?", new String[]{musicId});
            // The cache entry is removed only when a row was actually deleted.
            if (deleted > 0) {
                ((HashMap)musicLibrary.target).remove(musicId);
            }
        }

        // Runs unconditionally, so playlist entries for this id are removed even when no music row
        // matched.
        deletePlaylistDetails(context, musicId);
    }

    public void deletePlaylistDetails(Context context, String musicId) {
        ((F_2)this.owner).getClass();
        MusicDatabaseHelper.getDatabase(context).delete("playlistDetails", "musicId = ?", new String[]{musicId});
    }

    /**
     * Depth-first topological sort. `nodes` receives a node only after all of its dependencies (A
     * depending on B yields [B, A]). `hashSet` holds the current recursion path, so meeting a node
     * that is already on it means there is a cycle.
     */
    public void visit(Object node, ArrayList nodes, HashSet hashSet) {
        // Nodes that are already emitted are skipped, so shared dependencies appear only once.
        if (nodes.contains(node)) {
            return;
        }

        if (hashSet.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        hashSet.add(node);
        DeleteCallback callback = (DeleteCallback)this.source;
        ArrayList arrayList = (ArrayList)callback.getOrDefault(node, null);
        if (arrayList != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                visit(arrayList.get(i), nodes, hashSet);
            }
        }

        hashSet.remove(node);
        nodes.add(node);
    }

    /**
     * Looks up the active map by key. Returns null both for unknown keys and for slots that
     * makeInactive has cleared.
     */
    public s_2 findFragmentByTag(String who) {
        Q_2 stateManager = (Q_2)((HashMap)this.source).get(who);
        if (stateManager != null) {
            return stateManager.c_2;
        }
        return null;
    }

    public s_2 findFragmentByWho(String who) {
        HashMap hashMap = (HashMap)this.source;
        // Null slots are skipped. On a miss, each child's own map is searched recursively.
        for (Q_2 stateManager : (Collection<Q_2>) hashMap.values()) {
            if (stateManager != null) {
                s_2 fragment = stateManager.c_2;
                if (!who.equals(fragment.e)) {
                    fragment = fragment.t.c_2.findFragmentByWho(who);
                }

                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Wrappers are matched by identity, so one action mode always gets the same wrapper. New
     * wrappers are cached and never removed.
     */
    public ActionModeWrapper getActionModeFor(CompatActionMode actionMode) {
        ArrayList arrayList = (ArrayList)this.target;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper)arrayList.get(i);
            if (wrapper != null && wrapper.wrappedMode == actionMode) {
                return wrapper;
            }
        }
        ActionModeWrapper newWrapper = new ActionModeWrapper((Context)this.source, actionMode);
        arrayList.add(newWrapper);
        return newWrapper;
    }

    public ArrayList getActiveFragments() {
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = (HashMap)this.source;
        for (Q_2 stateManager : (Collection<Q_2>) hashMap.values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }

    /**
     * Cleared slots stay in the result as null, so the list size matches the map size.
     */
    public ArrayList getFragments() {
        ArrayList arrayList = new ArrayList();
        HashMap hashMap = (HashMap)this.source;
        for (Q_2 stateManager : (Collection<Q_2>) hashMap.values()) {
            if (stateManager != null) {
                arrayList.add(stateManager.c_2);
            } else {
                arrayList.add(null);
            }
        }
        return arrayList;
    }

    public List getAddedFragments() {
        // The empty check happens outside the lock. A non-empty list is returned as a copy taken
        // under the lock, so callers can iterate it while adds continue.
        if (((ArrayList)this.store).isEmpty()) {
            return Collections.emptyList();
        }
        synchronized ((ArrayList)this.store) {
            return new ArrayList((ArrayList)this.store);
        }
    }

    public void makeActive(Q_2 stateManager) {
        s_2 actionTask = stateManager.c_2;
        String who = actionTask.e;
        HashMap hashMap = (HashMap)this.source;
        // Already active: the owner is not notified a second time.
        if (hashMap.get(who) != null) {
            return;
        }
        hashMap.put(actionTask.e, stateManager);
        // The flag is cleared after one notification, so a later reactivation does not repeat it.
        if (actionTask.B_3) {
            if (actionTask.A) {
                ((N_2)this.owner).b(actionTask);
            } else {
                ((N_2)this.owner).f(actionTask);
            }
            actionTask.B_3 = false;
        }
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Added fragment to active set " + actionTask);
        }
    }

    public void makeInactive(Q_2 stateManager) {
        s_2 actionTask = stateManager.c_2;
        // The owner is notified before the identity check, even when the map holds a different
        // manager for this key.
        if (actionTask.A) {
            ((N_2)this.owner).f(actionTask);
        }
        HashMap hashMap = (HashMap)this.source;
        // The slot is cleared only if it still holds this exact manager. The key stays in the map
        // with a null value.
        if (hashMap.get(actionTask.e) != stateManager) {
            return;
        }
        if (((Q_2)hashMap.put(actionTask.e, null)) == null) {
            return;
        }
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + actionTask);
        }
    }

    public boolean onActionItemClicked2(CompatActionMode actionMode, MenuItem menuItem) {
        ActionModeWrapper wrapper = getActionModeFor(actionMode);
        PlaybackBinder itemWrapper = new PlaybackBinder((Context)this.source, (CompatMenuItem)menuItem);
        return ((ActionMode.Callback)this.store).onActionItemClicked(wrapper, itemWrapper);
    }

    /**
     * Mode 8 handles the speed key and all other modes handle the pitch key. Checking the option
     * saves the dialog's current value. Unchecking removes the key, using commit so the write
     * finishes before the method returns.
     */
    public void applyPlayParamToAll(boolean applyAll) {
        switch (this.mode) {
            case 8:
                Context context = (Context) this.store;
                if (applyAll) {
                    String value = ((BrightnessDialog)this.source).currentValue;
                    AppUtils.savePreference(value, context, "apply_play_param_speed_all");
                } else {
                    SharedPreferences preferences = AppUtils.getPreferences(context);
                    preferences.edit().remove("apply_play_param_speed_all").commit();
                }
                break;
            default:
                Context context2 = (Context) this.store;
                if (applyAll) {
                    String value2 = ((BrightnessDialog)this.source).currentValue;
                    AppUtils.savePreference(value2, context2, "apply_play_param_pitch_all");
                    break;
                } else {
                    SharedPreferences preferences2 = AppUtils.getPreferences(context2);
                    preferences2.edit().remove("apply_play_param_pitch_all").commit();
                    break;
                }
        }
    }

    public boolean onCreateActionMode2(CompatActionMode actionMode, CompatMenu menuModel) {
        ActionModeWrapper wrapper = getActionModeFor(actionMode);
        DeleteCallback deleteCallback = (DeleteCallback)this.owner;
        // Menu wrappers are cached per menu model, so repeated calls reuse the same wrapper.
        Menu menu = (Menu)deleteCallback.getOrDefault(menuModel, null);
        if (menu == null) {
            Context context = (Context)this.source;
            menu = new MenuWrapper(context, menuModel);
            deleteCallback.put(menuModel, menu);
        }
        return ((ActionMode.Callback)this.store).onCreateActionMode(wrapper, menu);
    }

    /**
     * Groups the visible songs by folder and counts them, skipping songs whose path contains any
     * excluded folder. Returns null when the context is null.
     */
    public HashMap getFolders(Context context) {
        HashMap<String, FolderInfo> folders = null;

        MusicLibrary musicLibrary = (MusicLibrary) this.store;
        musicLibrary.getClass();
        if (context != null) {
            String[] columns = {"folder", "count(folder) as count"};
            StringBuilder sb = new StringBuilder();
            sb.append("online_history !=1 ");
            sb.append(" AND is_delete !=1 ");
            Collection folderSettings = AppUtils.getFolderSettings(context).values();
            Iterator it = folderSettings.iterator();
            while (it.hasNext()) {
                FolderInfo setting = (FolderInfo) it.next();
                if (setting.excluded) {
                    sb.append(" AND ");
                    sb.append("data not like '%");
                    // Single quotes are doubled so the path stays inside the SQL literal: Bob's
                    // becomes Bob''s.
                    sb.append(setting.path.replace("'", "''"));
                    sb.append("%'");
                }
            }

            String selection = sb.toString();
            Cursor cursor = MusicDatabaseHelper.getDatabase(context).query("music", columns, selection, null, "folder", null, "folder");
            folders = new HashMap<>();
            while (cursor.moveToNext()) {
                FolderInfo folder = new FolderInfo();
                folder.path = cursor.getString(cursor.getColumnIndex("folder"));
                // Folders that are empty or contain no '/' are dropped. The name is the text after
                // the last '/', so /sdcard/Music gives Music.
                if (!TextUtils.isEmpty(folder.path) && folder.path.lastIndexOf("/") != -1) {
                    String path = folder.path;
                    folder.name = path.substring(path.lastIndexOf("/") + 1);
                    folders.put(folder.path, folder);
                    folder.count = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }

            cursor.close();
            return folders;
        }
        return folders;
    }

    /**
     * Replaces the whole history with `list`, using the list position (counting from 0) as
     * play_order. A null list leaves the table untouched. An empty list clears it.
     */
    public void savePlayHistory(Context context, ArrayList list) {
        ((F_2)this.source).getClass();
        if (list != null) {
            MusicDatabaseHelper.getDatabase(context).delete("playHistory", null, null);
            SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
            database.beginTransaction();
            String sql = "insert into playHistory(play_history_id,origin_music_id,play_order) VALUES (?, ?, ?)";
            SQLiteStatement statement = database.compileStatement(sql);

            Iterator it = list.iterator();
            int i = 0;
            while (true) {
                int order = i;
                if (it.hasNext()) {
                    Music music = (Music) it.next();
                    statement.bindString(1, music.id);
                    // For ids that contain "insert", the part before the first "insert" is stored
                    // as the origin id: "abcinsert2" gives "abc", and "insertX" gives "".
                    if (music.id.contains("insert")) {
                        String originId = music.id.split("insert")[0];
                        statement.bindString(2, originId);
                    } else {
                        statement.bindString(2, music.id);
                    }
                    i = order + 1;
                    statement.bindLong(3, order);
                    statement.execute();
                    statement.clearBindings();
                } else {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                    list.size();
                    return;
                }
            }
        }
    }

    /**
     * Adds only songs whose path hash is not already cached. totalCount is the whole library after
     * insertion, and scannedCount is the number of new songs. A null context still runs the insert
     * and the query with an empty list.
     */
    public ScanResult scanMusic(Context context) {
        MusicLibrary musicLibrary = (MusicLibrary)this.store;
        musicLibrary.getClass();
        ArrayList arrayList = new ArrayList();
        if (context != null) {
            String[] projection = {"title", "_data", "album", "artist", "mime_type", "_size", "duration", "date_added", "date_modified"};
            boolean z = true;
            String selection = MusicLibrary.buildSelection(context, z);
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] selectionArgs = null;
            String sortOrder = "artist_key";
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                String dateModifiedColumn = "date_modified";
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("_data"));
                    String pathHash = MediaScanner.hashPath(string);
                    if (!((HashMap)musicLibrary.target).containsKey(pathHash)) {
                        Music music = new Music();
                        music.id = pathHash;
                        music.data = string;
                        music.size = cursor.getLong(cursor.getColumnIndex("_size"));
                        long size = music.size;
                        // Skip files smaller than 100 KB
                        if (size < 102400) {
                            continue;
                        }
                        String duration = cursor.getString(cursor.getColumnIndex("duration"));
                        music.duration = duration;
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        music.title = title;
                        music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                        music.album = cursor.getString(cursor.getColumnIndex("album"));
                        // Records flagged by isStaleRecord are skipped. Per-song settings start at
                        // 0 or at an empty string.
                        if (!FileUtils.isStaleRecord(context, music.data)) {
                            // The folder is the path up to the last separator, so /a/b/c.mp3 gives
                            // /a/b. A path with no separator falls back to "/".
                            int separatorIndex = music.data.lastIndexOf(File.separator);
                            if (separatorIndex != -1) {
                                music.folder = music.data.substring(0, separatorIndex);
                            } else {
                                music.folder = "/";
                            }

                            music.onlineHistory = 0;
                            music.isDelete = 0;
                            music.showLyric = 0;
                            music.showArtist = 0;
                            music.lyricOffset = 0;
                            music.playSpeed = "";
                            music.playPitch = "";
                            music.backgroundBlur = 0;
                            music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                            music.dateModified = cursor.getLong(cursor.getColumnIndex(dateModifiedColumn));
                            arrayList.add(music);
                        }
                    }
                }
                cursor.close();
            }
        }

        musicLibrary.insertSongs(context, arrayList);
        ScanResult scanResult = new ScanResult();
        scanResult.totalCount = (scanResult.songs = musicLibrary.querySongs(1, context, "")).size();
        scanResult.changeCount = musicLibrary.changeCount;
        scanResult.scannedCount = arrayList.size();
        return scanResult;
    }

    /**
     * A null bundle removes the key. Either way, the previous bundle for that key is returned.
     */
    public Bundle putSavedState(Bundle bundle, String key) {
        HashMap hashMap = (HashMap)this.target;
        if (bundle != null) {
            return (Bundle)hashMap.put(key, bundle);
        }
        return (Bundle)hashMap.remove(key);
    }

    public void updateMusic(Context context, Music music) {
        MusicLibrary musicLibrary = (MusicLibrary)this.store;
        musicLibrary.getClass();
        if (context != null && music != null) {
            SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", music.title);
            contentValues.put("album", music.album);
            contentValues.put("artist", music.artist);
            contentValues.put("favourite", Integer.valueOf(music.favourite));

            // online_history is always reset to 0 here. The folder column is never written.
            contentValues.put("online_history", Integer.valueOf(0));
            contentValues.put("is_delete", Integer.valueOf(music.isDelete));
            contentValues.put("show_lyric", Integer.valueOf(music.showLyric));
            contentValues.put("show_artist", Integer.valueOf(music.showArtist));
            contentValues.put("lyric_offset", Integer.valueOf(music.lyricOffset));
            contentValues.put("play_speed", music.playSpeed);

            contentValues.put("play_pitch", music.playPitch);
            contentValues.put("background_blur", Integer.valueOf(music.backgroundBlur));
            contentValues.put("data", music.data);
            contentValues.put("duration", music.duration);
            contentValues.put("size", Long.valueOf(music.size));
            contentValues.put("date_added", Long.valueOf(music.dateAdded));
            contentValues.put("date_modified", Long.valueOf(music.dateModified));
            String id = music.id;
            // Rows are matched by the origin id: "xyzinsert1" updates "xyz". If no row matches,
            // the song is inserted instead.
            String originId = id.contains("insert") ? id.substring(0, id.indexOf("insert")) : id;
            try {
                String[] whereArgs = {originId};
                int updated = database.update("music", contentValues, "_id = ?", whereArgs);
                if (updated <= 0) {
                    ArrayList arrayList = new ArrayList(1);
                    arrayList.add(music);
                    musicLibrary.insertSongs(context, arrayList);
                }
                music.toString();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * All four page actions are cleared first, so an action that no longer applies does not
     * survive. Then only the applicable ones are added back. Nothing is added when there is no
     * adapter, the item count is zero, or `r` is false.
     */
    public void setupPageTransformers() {
        ViewPager2 viewPager2 = (ViewPager2)this.owner;
        int i = android.R.id.accessibilityActionPageLeft;
        ViewRefresher.removeAction(viewPager2, android.R.id.accessibilityActionPageLeft);
        ViewRefresher.removeAction(viewPager2, android.R.id.accessibilityActionPageRight);
        ViewRefresher.removeAction(viewPager2, android.R.id.accessibilityActionPageUp);
        ViewRefresher.removeAction(viewPager2, android.R.id.accessibilityActionPageDown);
        boolean isRtl = false;
        if (viewPager2.getAdapter() == null) {
            return;
        }
        int itemCount = viewPager2.getAdapter().a();
        if (itemCount == 0) {
            return;
        }
        if (!viewPager2.r) {
            return;
        }
        int orientation = viewPager2.getOrientation();

        PageActionCommand prevListener = (PageActionCommand)this.source;
        PageActionCommand nextListener = (PageActionCommand)this.store;

        if (orientation == 0) {
            if (ViewRefresher.getLayoutDirection(viewPager2.g.b) == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            // In right-to-left layouts the left and right actions swap, so "next" is page left.
            int forwardAction = isRtl ? i : android.R.id.accessibilityActionPageRight;
            int backwardAction = isRtl ? android.R.id.accessibilityActionPageRight : i;

            // The next action is added only while `d` is below the last index, and the previous
            // action only while `d` is above 0.
            if (viewPager2.d < itemCount - 1) {
                ViewRefresher.replaceAction(viewPager2, new PitchUtil(forwardAction), nextListener);
            }
            if (viewPager2.d > 0) {
                ViewRefresher.replaceAction(viewPager2, new PitchUtil(backwardAction), prevListener);
            }
        } else {
            if (viewPager2.d < itemCount - 1) {
                ViewRefresher.replaceAction(viewPager2, new PitchUtil(android.R.id.accessibilityActionPageDown), nextListener);
            }
            if (viewPager2.d > 0) {
                ViewRefresher.replaceAction(viewPager2, new PitchUtil(android.R.id.accessibilityActionPageUp), prevListener);
            }
        }
    }

    public MusicRepository(Typeface typeface, DesktopLyric desktopLyric) {
        this.mode = 2;

        this.owner = typeface;
        this.store = desktopLyric;
        this.target = new androidx.emoji2.text.s_2(1024);

        // Field 6 is a vector. Its stored int is a relative offset to the start of the vector, and
        // the first int there is the element count. When the field is absent the count is 0.
        int listOffset = desktopLyric.offset(6);
        int listLength;
        if (listOffset != 0) {
            int vectorOffset = listOffset + desktopLyric.position;
            int vectorStart = ((ByteBuffer)desktopLyric.buffer).getInt(vectorOffset) + vectorOffset;
            listLength = ((ByteBuffer)desktopLyric.buffer).getInt(vectorStart);
        } else {
            listLength = 0;
        }

        // Two chars are reserved per entry for its codepoint
        this.source = new char[listLength * 2];
        // The same count is read again and must equal listLength, otherwise the char array would
        // be the wrong size.
        int listOffset2 = desktopLyric.offset(6);
        int count;
        if (listOffset2 != 0) {
            int vectorOffset = listOffset2 + desktopLyric.position;
            int vectorStart = ((ByteBuffer)desktopLyric.buffer).getInt(vectorOffset) + vectorOffset;
            count = ((ByteBuffer)desktopLyric.buffer).getInt(vectorStart);
        } else {
            count = 0;
        }

        for (int i = 0; i < count; i = i + 1) {
            o_2 metadata = new o_2(this, i);
            MetadataEntry entry = metadata.c();
            int idOffset = entry.offset(4);
            // An absent field 4 gives codepoint 0. toChars writes one or two chars at slot i * 2.
            int codepoint = idOffset != 0 ? ((ByteBuffer)entry.buffer).getInt(idOffset + entry.position) : 0;
            int charIndex = i * 2;
            Character.toChars(codepoint, (char[])this.source, charIndex);
            // b() must be positive, because b() - 1 becomes the last index passed to `a`.
            Checks.require("invalid metadata codepoint length", metadata.b() > 0);
            int lastIndex = metadata.b() - 1;
            ((androidx.emoji2.text.s_2)this.target).a(metadata, 0, lastIndex);
        }
    }

    public MusicRepository(Context context, BrightnessDialog dialog, Music music, CoverLoadTask task, int mode) {
        this.mode = mode;
        this.store = context;
        this.source = dialog;
        this.target = music;
        this.owner = task;
    }

    public MusicRepository(ViewPager2 viewPager2) {
        // this(6) leaves every field null. The pager and both page commands are assigned here.
        this(6);
        this.mode = 6;

        this.owner = viewPager2;
        this.store = new PageActionCommand(this, 0);
        this.source = new PageActionCommand(this, 1);
    }

}
