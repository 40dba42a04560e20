/*
 * Builds an old-schema database file by hand at a chosen version, then opens it through
 * MusicDatabaseHelper.getDatabase and checks what survives. Version 14 is upgraded in place, so
 * the old song and playlist rows remain beside the new columns. Version 13 is rebuilt, leaving the
 * new columns but no rows. After each test the helper's cached connection and statics are closed
 * and cleared, so the next getDatabase opens the file afresh.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseHelperTest {
    @After
    public void closeDatabase() {
        // Closes the cached connection before dropping the references; without this reset the next
        // test would reuse this test's connection and upgrade flag.
        MusicDatabaseHelper.database.close();
        MusicDatabaseHelper.database = null;
        MusicDatabaseHelper.instance = null;
        MusicDatabaseHelper.upgradedFrom14 = false;
    }

    /** An older database with one song and one playlist, at the given version. */
    static void oldDatabase(int version) {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh sandbox may lack the databases folder, so it is made before the file is opened.
        app.getDatabasePath("music_stroe").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("music_stroe"), null);
        db.execSQL("CREATE TABLE music (_id TEXT PRIMARY KEY, title TEXT, artist TEXT, album INTEGER, folder TEXT,"
                + " data TEXT, duration TEXT, favourite INTEGER, online_history INTEGER, is_delete INTEGER,"
                + " show_lyric INTEGER, show_artist INTEGER, lyric_offset INTEGER, size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playHistory (play_history_id TEXT)");
        db.execSQL("CREATE TABLE playlist (_id TEXT PRIMARY KEY, name TEXT, icon TEXT, date_added INTEGER,"
                + " date_modified INTEGER, item_order INTEGER)");
        db.execSQL("CREATE TABLE playlistDetails (_id TEXT PRIMARY KEY, playlistId TEXT, musicId TEXT,"
                + " date_added INTEGER, date_modified INTEGER, item_order INTEGER)");
        db.execSQL("INSERT INTO music (_id, title, favourite) VALUES ('1', 'Old', 1)");
        db.execSQL("INSERT INTO playlist (_id, name) VALUES ('p', 'Kept')");
        // Stored as the file's user version, which the helper reads to choose between upgrading
        // and rebuilding.
        db.setVersion(version);
        db.close();
    }

    /**
     * Returns the row count and closes the cursor; a query naming an absent column throws instead,
     * so the tests check columns as well as rows with it.
     */
    static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    @Test
    public void version14IsUpgradedInPlace() {
        oldDatabase(14);
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        assertEquals(15, db.getVersion());
        // One row means the favourite song survived and the play_speed, play_pitch and
        // background_blur columns were added, since selecting a missing column would throw.
        assertEquals(1, count(db, "SELECT title, play_speed, play_pitch, background_blur FROM music WHERE favourite = 1"));
        assertEquals(1, count(db, "SELECT name FROM playlist"));
        // No rows, but the query runs, so playHistory gained origin_music_id and play_order.
        assertEquals(0, count(db, "SELECT origin_music_id, play_order FROM playHistory"));
        // The next restore of the play history joins on its old id column (TaskRunnable 24).
        assertTrue(MusicDatabaseHelper.upgradedFrom14);
    }

    @Test
    public void olderVersionsAreRebuilt() {
        oldDatabase(13);
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        // Both queries succeed with no rows: the rebuilt tables have the new columns but neither
        // the old song nor the old playlist.
        assertEquals(0, count(db, "SELECT play_speed FROM music"));
        assertEquals(0, count(db, "SELECT name FROM playlist"));
    }
}
