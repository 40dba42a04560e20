/*
 * Walks a directory tree, collects audio files and turns each one into a Music record.
 * scanDirectory recurses and lists children through an AudioFileFilter, which reads
 * includeSmallFiles from this scanner. Each accepted file outside excludedDirs goes to parseSong.
 * parseSong reads the tags with the shared MediaMetadataRetriever, appends the record to songs,
 * notifies the listener's LoadTask owner and asks the system media scanner to index the file.
 * Setting cancelled stops the walk before the next child. excludedDirs must be set before
 * scanning, because it is dereferenced without a null check whenever a file is reached.
 */
package app.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import app.model.Music;
import app.ui2.AppUtils;
import app.ui2.HashUtils;

import callbacks.Dispatcher;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;

import app.task.LoadTask;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

public final class MediaScanner {
    public final Context context;
    /**
     * Collects every Music that parseSong builds; nothing here clears it, so repeated scans on one
     * instance append to the same list.
     */
    public final ArrayList songs;

    /**
     * Checked before each directory and before each child, so a running scan stops at the next
     * entry rather than in the middle of a file.
     */
    public boolean cancelled;
    public HashSet excludedDirs;
    public Dispatcher listener;

    public final boolean includeSmallFiles;

    /**
     * Shared by all parseSong calls on this scanner; each call points it at a new file with
     * setDataSource before reading any key.
     */
    public MediaMetadataRetriever retriever;

    /**
     * Primary external storage path plus a trailing separator, computed once when the class loads;
     * hashPath strips it from song paths.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;

    public MediaScanner(Context appContext) {
        context = appContext.getApplicationContext();
        songs = new ArrayList();
        retriever = new MediaMetadataRetriever();
        // Read once at construction, so a preference change takes effect only for a new scanner.
        includeSmallFiles = AppUtils.getPreferences(context).getBoolean("scanSmallMusic", false);
    }

    /**
     * Reads the first embedded artwork with jaudiotagger and decodes its bytes. Returns null when
     * there is no tag or no artwork, or when reading throws; BitmapFactory also yields null for
     * bytes it cannot decode.
     */
    public static Bitmap loadAlbumArt(Music music) {
        try {
            Tag tag = AudioFileIO.read(new File(music.data)).getTag();
            if (tag == null) {
                return null;
            }
            Artwork apicFrame = tag.getFirstArtwork();
            if (apicFrame == null) {
                return null;
            }
            byte[] data = apicFrame.getBinaryData();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Strips the first matching storage prefix and hex-encodes the digest of what remains, so one
     * file reached through different mount aliases gets one id. Example: /sdcard/Music/a.mp3 and
     * /storage/emulated/0/Music/a.mp3 both hash the string Music/a.mp3. A path with no known
     * prefix is hashed whole.
     */
    public static String hashPath(String path) {
        String stripped;
        if (path.startsWith(storageRoot)) {
            stripped = path.replaceFirst(storageRoot, "");
        } else if (path.startsWith("/sdcard/")) {
            stripped = path.replaceFirst("/sdcard/", "");
        } else if (path.startsWith("/storage/self/primary/")) {
            stripped = path.replaceFirst("/storage/self/primary/", "");
        } else {
            stripped = path.startsWith("/storage/emulated/0/") ? path.replaceFirst("/storage/emulated/0/", "") : path;
        }
        MessageDigest digest = HashUtils.digest;
        // The digest object is shared through HashUtils; reset drops any partial input left in it
        // before this hash starts.
        digest.reset();
        byte[] out = digest.digest(stripped.getBytes());
        StringBuilder sb = new StringBuilder(out.length * 2);
        // Each byte becomes two hex digits, high nibble first: byte 0x3A appends hexDigits[3] and
        // then hexDigits[10].
        for (byte b : out) {
            sb.append(HashUtils.hexDigits[(b & 0xF0) >> 4]);
            sb.append(HashUtils.hexDigits[b & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Matches the suffix only and is case-sensitive, so callers pass a lower-cased name; a .mid
     * file does not match, only .midi.
     */
    public static boolean isAudioFile(String fileName) {
        return fileName.endsWith(".mp3")
                || fileName.endsWith(".flac")
                || fileName.endsWith(".ape")
                || fileName.endsWith(".midi")
                || fileName.endsWith(".wav")
                || fileName.endsWith(".aac");
    }

    /**
     * Returns the new Music, or null when anything throws. If the failure comes before songs.add,
     * nothing is recorded.
     */
    public final Music parseSong(File file) {
        String path = file.getAbsolutePath();
        try {
            Music music = new Music();
            retriever.setDataSource(path);
            music.musicId = hashPath(path);
            music.duration = retriever.extractMetadata(9);
            music.size = file.length();
            music.title = retriever.extractMetadata(7);
            // An empty title falls back to the file name without its last extension, so
            // track.01.mp3 becomes track.01. For a name without a dot the title stays empty.
            if (TextUtils.isEmpty(music.title) && file.getName().lastIndexOf(".") != -1) {
                music.title = file.getName().substring(0, file.getName().lastIndexOf("."));
            }
            music.artist = retriever.extractMetadata(2);
            if (TextUtils.isEmpty(music.artist)) {
                music.artist = "<unknown>";
            }
            music.album = retriever.extractMetadata(1);
            if (TextUtils.isEmpty(music.album)) {
                music.album = "<unknown>";
            }
            music.data = path;
            music.folder = file.getParent();
            // getParent returns null for a file with no parent, so folder is made an empty string
            // and is never null.
            if (TextUtils.isEmpty(music.folder)) {
                music.folder = "";
            }
            music.showLyric = 0;
            music.showPortrait = 0;
            music.lyricOffset = 0;
            music.dateModified = file.lastModified();
            // dateAdded is the time of this scan, while dateModified comes from the file itself.
            music.dateAdded = System.currentTimeMillis();
            songs.add(music);
            // This runs after songs.add, so an exception here or in the system scan below returns
            // null even though the song is already in songs.
            Dispatcher dispatcher = listener;
            if (dispatcher != null) {
                LoadTask.onFileScanned((LoadTask) dispatcher.owner, file);
            }
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
            return music;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A plain file passed in directly becomes a one-element list and bypasses AudioFileFilter, so
     * its extension and size are not checked.
     */
    public final void scanDirectory(File directoryOrFile) {
        if (!cancelled) {
            File[] children;
            if (!directoryOrFile.isDirectory()) {
                children = new File[]{directoryOrFile};
            } else {
                children = directoryOrFile.listFiles(new AudioFileFilter(this));
            }
            // listFiles returns null for a directory it cannot read; such directories are skipped
            // just like empty ones.
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (!cancelled) {
                        if (child.isDirectory()) {
                            scanDirectory(child);
                        } else if (!excludedDirs.contains(child.getParent())) {
                            parseSong(child);
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }
}
