package app.music;

import static org.junit.Assert.assertEquals;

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
        MusicDatabaseHelper.database.close();
        MusicDatabaseHelper.database = null;
        MusicDatabaseHelper.instance = null;
    }

    @Test
    public void createsTheVersion15Schema() {
        SQLiteDatabase db = MusicDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
        assertEquals(15, db.getVersion());
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('music', 'playHistory', 'playlist', 'playlistDetails')", null)) {
            assertEquals(4, c.getCount());
        }
        try (Cursor c = db.rawQuery("SELECT play_speed, play_pitch, background_blur FROM music", null)) {
            assertEquals(3, c.getColumnCount());
        }
    }
}
