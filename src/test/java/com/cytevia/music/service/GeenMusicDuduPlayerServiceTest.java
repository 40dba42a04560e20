/*
 * Tests GeenMusicDuduPlayerService through its binder, using DuduBridgeServer's parcel protocol.
 * bindBridge writes an LRC lyric into the first of three generated songs, sets play mode 3, starts
 * the playback service with PlayerHost and waits for the lyric to load before binding the bridge.
 * transact writes each parcel in the layout the server reads, then sleeps and settles so that
 * notices sent from other threads arrive. DuduHost plays the host side and records every notice.
 * The tests check the state sent on connect and that music commands change the player.
 */
package com.cytevia.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlarex.dudu.commonBridge.warp.DuduBridgeServer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.playback.PlaybackHost;
import app.ui2.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GeenMusicDuduPlayerServiceTest {
    /**
     * Five timed lines one second apart, compared verbatim with the lrc field later.
     */
    static final String LRC = "[00:01.00]one\n[00:02.00]two\n[00:03.00]three\n[00:04.00]four\n[00:05.00]five\n";

    PlayerHost host;
    MusicPlaybackService service;
    IBinder bridge;

    /** The dudu host's end of the bridge: keeps the messages the service sends it, by code. */
    static final class DuduHost extends Binder {
        /**
         * Guarded by synchronized because the cover notice arrives from another thread while the
         * test reads.
         */
        final List<JsonObject> messages = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Each notice must carry the descriptor token, and its int code must equal the JSON
            // "cmd" field, which is checked per message.
            data.enforceInterface(DuduBridgeServer.DESCRIPTOR);
            int cmd = data.readInt();
            JsonObject message = JsonParser.parseString(data.readString()).getAsJsonObject();
            assertEquals(cmd, message.get("cmd").getAsInt());
            synchronized (messages) {
                messages.add(message);
            }
            return true;
        }

        /** The last message with this code so far. */
        JsonObject last(int cmd) {
            synchronized (messages) {
                JsonObject found = null;
                for (JsonObject message : messages) {
                    if (message.get("cmd").getAsInt() == cmd) {
                        found = message;
                    }
                }
                return found;
            }
        }
    }

    @Before
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    /** The player running a song queue (the first song carries a lyric) in play mode 3, and the bridge service bound. */
    void bindBridge() throws Exception {
        // Three 30-second songs whose covers are red, blue and green in order; data is the song's
        // file path.
        File first = new File(PlaybackHost.library(3, 30, Color.RED, Color.BLUE, Color.GREEN).get(0).data);
        AudioFile audio = AudioFileIO.read(first);
        // The lyric is committed into the file before the service starts, so the engine can read
        // it.
        audio.getTag().setField(FieldKey.LYRICS, LRC);
        audio.commit();
        host = new PlayerHost();
        // The synchronous commit puts play mode 3 in the preferences before the service reads it.
        AppUtils.getPreferences(host.app).edit().putInt("play_mode", 3).commit();
        service = host.start();
        // Up to 50 rounds of 20 ms, each followed by a settle, until currentLyrics is set.
        for (int i = 0; i < 50 && service.playbackEngine.currentLyrics == null; i++) {
            Thread.sleep(20);
            host.settle();
        }
        GeenMusicDuduPlayerService dudu = Robolectric.buildService(GeenMusicDuduPlayerService.class).create().get();
        host.settle();
        // The returned binder is the one transact uses.
        bridge = dudu.onBind(new Intent());
    }

    /**
     * The code picks the payload: CONNECT writes the client binder, ACTION writes cmd and JSON,
     * and DISCONNECT carries only the token. The reply parcel is never read.
     */
    void transact(int code, DuduHost client, int cmd, String json) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DuduBridgeServer.DESCRIPTOR);
        if (code == DuduBridgeServer.TRANSACTION_CONNECT) {
            data.writeStrongBinder(client);
        } else if (code == DuduBridgeServer.TRANSACTION_ACTION) {
            data.writeInt(cmd);
            data.writeString(json);
        }
        bridge.transact(code, data, Parcel.obtain(), 0);
        data.recycle();
        // The 200 ms sleep and the settle let the service's notices and posted work finish before
        // assertions.
        Thread.sleep(200);
        host.settle();
    }

    void command(int musicCmd) throws Exception {
        // Music commands go as ACTION code 100 with a JSON body holding musicCmd.
        transact(DuduBridgeServer.TRANSACTION_ACTION, null, 100, "{\"musicCmd\":" + musicCmd + "}");
    }

    @Test
    public void connectedHostGetsThePlayersStateAndItsCommandsAct() throws Exception {
        bindBridge();
        DuduHost dudu = new DuduHost();
        transact(DuduBridgeServer.TRANSACTION_CONNECT, dudu, 0, null);
        // On connect the host gets code 201 with title, zuozhe and total in ms (30 s gives 30000),
        // 204 with total, 200 with run false, 203 with the lyric, and 207 reporting model 102 for
        // play mode 3.
        assertEquals("Song 1", dudu.last(201).get("title").getAsString());
        assertEquals("Artist 1", dudu.last(201).get("zuozhe").getAsString());
        assertEquals(30000, dudu.last(201).get("total").getAsInt());
        assertEquals(30000, dudu.last(204).get("total").getAsInt());
        assertFalse(dudu.last(200).get("run").getAsBoolean());
        assertEquals(LRC, dudu.last(203).get("lrc").getAsString());
        assertEquals(102, dudu.last(207).get("model").getAsInt());
        // the cover is sent from a thread of its own
        for (int i = 0; i < 100 && dudu.last(202) == null; i++) {
            Thread.sleep(20);
        }
        // msg holds base64 image bytes; a red centre pixel matches the first song's cover.
        byte[] png = Base64.decode(dudu.last(202).get("msg").getAsString(), Base64.DEFAULT);
        Bitmap cover = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.RED, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

        // 102 starts playback; after the 200 ms wait, run is true and progress is above zero.
        command(102);
        assertTrue(service.binder.isPlaying());
        assertTrue(dudu.last(200).get("run").getAsBoolean());
        assertTrue(dudu.last(204).get("progress").getAsInt() > 0);

        // 101 moves to the next song, 100 back to the previous one, and 103 pauses.
        command(101);
        assertEquals("Song 2", service.binder.getCurrentSong().title);
        assertEquals("Song 2", dudu.last(201).get("title").getAsString());

        command(100);
        assertEquals("Song 1", service.binder.getCurrentSong().title);
        assertEquals("Song 1", dudu.last(201).get("title").getAsString());

        command(103);
        assertFalse(service.binder.isPlaying());
        assertFalse(dudu.last(200).get("run").getAsBoolean());
    }

    @Test
    public void aHostConnectingAgainGetsOnlyTheState() throws Exception {
        bindBridge();
        transact(DuduBridgeServer.TRANSACTION_CONNECT, new DuduHost(), 0, null);
        transact(DuduBridgeServer.TRANSACTION_DISCONNECT, null, 0, null);
        DuduHost again = new DuduHost();
        transact(DuduBridgeServer.TRANSACTION_CONNECT, again, 0, null);
        // A host that connects again gets just one code 200 message; the rest of the state is not
        // resent.
        assertEquals(1, again.messages.size());
        assertEquals(200, again.messages.get(0).get("cmd").getAsInt());
    }
}
