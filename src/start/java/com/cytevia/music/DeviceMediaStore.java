package com.cytevia.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The device's media store under Robolectric, the app's host here: Robolectric's own MediaStore
 * provider (org.robolectric.fakes.FakeMediaProvider) starts empty, so index() adds the
 * MediaStore.Audio.Media rows of existing audio files, read with jaudiotagger as the device's media
 * scanner would (the provider makes up _data on insert; it is then set to the file's path).
 */
public final class DeviceMediaStore {
    private DeviceMediaStore() {
    }

    /** Indexes an audio file, or every audio file below a folder. */
    public static void index(File file) throws Exception {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                index(child);
            }
            return;
        }
        String name = file.getName();
        if (!name.toLowerCase().endsWith(".mp3")) {
            return;
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTag();
        String title = tag == null ? "" : tag.getFirst(FieldKey.TITLE);
        String artist = tag == null ? "" : tag.getFirst(FieldKey.ARTIST);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.TITLE, title.isEmpty() ? name.substring(0, name.lastIndexOf('.')) : title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist.isEmpty() ? "<unknown>" : artist);
        values.put(MediaStore.Audio.AudioColumns.ARTIST_KEY, artist.toLowerCase());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, tag == null ? "" : tag.getFirst(FieldKey.ALBUM));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DURATION, Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues path = new ContentValues();
        path.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        resolver.update(row, path, null, null);
    }
}
