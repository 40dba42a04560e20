package androidx.fragment.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torlarex.dudu.commonBridge.warp.BaseWarp;
import com.torlarex.dudu.commonBridge.warp.FromJsonInterface;

import java.util.List;

import app.model.Music;
import app.music.MusicDatabaseHelper;
import app.ui2.SharedState;

/**
 * The app's stores, by kind: 13 the play history, 14 the playlist entries (playlistDetails),
 * 17 the JSON reader of the car bridge's messages.
 */
public final class F_2 implements FromJsonInterface {
    public final int kind;

    public F_2(int kind) {
        this.kind = kind;
    }

    @Override
    public BaseWarp fromJson(String jsonString, Class dstClassType) {
        return (BaseWarp) SharedState.sharedInstance.fromJson(jsonString, dstClassType);
    }

    /**
     * Adds the songs to the playlist; a song already in it is replaced, not added twice. All rows
     * share one timestamp.
     */
    public static int addToPlaylist(Context context, String playlistId, List songs) {
        if (context == null || songs == null || songs.isEmpty()) {
            return 0;
        }
        long date = System.currentTimeMillis();
        SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement("replace into playlistDetails"
                + "(_id,playlistId,musicId,date_added,date_modified) VALUES (?, ?, ?, ?, ?)");
        for (Object song : songs) {
            Music music = (Music) song;
            statement.bindString(1, playlistId + music.musicId);
            statement.bindString(2, playlistId);
            statement.bindString(3, music.musicId);
            statement.bindLong(4, date);
            statement.bindLong(5, date);
            statement.execute();
            statement.clearBindings();
        }
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        return songs.size();
    }
}
