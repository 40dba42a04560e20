package com.cytevia.music;

import android.media.MediaMetadataRetriever;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device's media decoders under Robolectric, the app's host here: Robolectric's
 * MediaMetadataRetriever and MediaPlayer know only what is registered with them, so each audio
 * file is read with jaudiotagger (its tags and length) and registered, as the device would read it.
 */
public final class DeviceMedia {
    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private DeviceMedia() {
    }

    /** Registers an audio file, or every audio file below a folder. */
    public static void register(File file) throws Exception {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                register(child);
            }
            return;
        }
        String name = file.getName().toLowerCase();
        if (!(name.endsWith(".mp3") || name.endsWith(".flac") || name.endsWith(".wav") || name.endsWith(".m4a") || name.endsWith(".ogg"))) {
            return;
        }
        AudioFile audio = AudioFileIO.read(file);
        String path = file.getAbsolutePath();
        int duration = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        Tag tag = audio.getTag();
        if (tag != null) {
            addTag(path, MediaMetadataRetriever.METADATA_KEY_TITLE, tag.getFirst(FieldKey.TITLE));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, tag.getFirst(FieldKey.ARTIST));
            addTag(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, tag.getFirst(FieldKey.ALBUM));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static void addTag(String path, int key, String value) {
        if (value != null && !value.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, key, value);
        }
    }
}
