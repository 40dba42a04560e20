package com.cytevia.music;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes real MP3 files for the tests: silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono,
 * 1152 samples a frame) with an ID3v2 tag written by jaudiotagger, and registers them with the
 * device's decoders (DeviceMedia).
 */
public final class TestSongs {
    private static final int FRAME_BYTES = 417;

    private TestSongs() {
    }

    public static File song(File dir, String fileName, String title, String artist, String album, int seconds) throws Exception {
        return song(dir, fileName, title, artist, album, seconds, null);
    }

    /** cover: image bytes (PNG/JPEG) stored as the tag's picture, or null. */
    public static File song(File dir, String fileName, String title, String artist, String album, int seconds, byte[] cover) throws Exception {
        dir.mkdirs();
        File file = new File(dir, fileName);
        writeSilence(file, seconds);
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        if (cover != null) {
            org.jaudiotagger.tag.images.Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(cover);
            artwork.setMimeType("image/png");
            artwork.setPictureType(3);
            tag.setField(artwork);
        }
        audio.commit();
        DeviceMedia.register(file);
        return file;
    }

    static void writeSilence(File file, int seconds) throws IOException {
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }
}
