/*
 * Walks the given files and folders for audio files, reads each one's metadata into a Music record
 * and saves the whole batch through MusicManager at the end of scan. scan resets the cancel flag
 * and loads the folders marked unscan. traversal then recurses through listMusicFiles, which
 * filters by suffix and optionally by size, and hands each file to retrieverMusic. cancel() stops
 * the walk between files, and then nothing is saved. The MediaMetadataRetriever is released at the
 * end of scan, so an instance performs one scan.
 */
package com.cytevia.greenmusic.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.CustomFolderHelper;
import com.cytevia.greenmusic.util.MD5Utils;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

public class MusicScanner {

    public Context context;
    public ScannerListener listener;
    public Set<String> unScanPaths;
    public MediaMetadataRetriever retriever;
    public boolean cancel;
    public boolean isScanSmallMusic;
    public List<Music> musics;

    /**
     * Ends with a separator, so getMusicId strips the whole prefix, including the slash.
     */
    public final static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

    /**
     * Size threshold in bytes (102400) that listMusicFiles uses when isScanSmallMusic is set;
     * files this size or smaller are skipped.
     */
    public static long MINI_SIZE = 100 * 1024;

    public MusicScanner(Context context) {
        this.context = context.getApplicationContext();
        musics = new ArrayList<>();
        retriever = new MediaMetadataRetriever();
        isScanSmallMusic = SettingPreferences.isScanSmallMusic(this.context);
    }

    /**
     * The match is case-sensitive, but listMusicFiles lowercases names first, so Song.MP3 is
     * accepted there.
     */
    public static boolean getSupportMusicSuffix(String path) {
        if (path.endsWith(".mp3") || path.endsWith(".flac") || path.endsWith(".ape")
                || path.endsWith(".midi") || path.endsWith(".wav") || path.endsWith(".aac")) {
            return true;
        }
        return false;
    }

    public static boolean isMp4(String path) {
        return false;
    }

    /**
     * The id is the MD5 of the path relative to primary storage. /sdcard/Music/a.mp3 and
     * /storage/emulated/0/Music/a.mp3 both hash the string Music/a.mp3, while other paths are
     * hashed whole.
     */
    public static String getMusicId(String path) {
        String musicId = path;
        if (path.startsWith(SDCARD_PATH)) {
            musicId = path.replaceFirst(SDCARD_PATH, "");
        } else if (path.startsWith("/sdcard/")) {
            musicId = path.replaceFirst("/sdcard/", "");
        } else if (path.startsWith("/storage/self/primary/")) {
            musicId = path.replaceFirst("/storage/self/primary/", "");
        } else if (path.startsWith("/storage/emulated/0/")) {
            musicId = path.replaceFirst("/storage/emulated/0/", "");
        }
        musicId = MD5Utils.md5(musicId);
        return musicId;
    }

    public void setListener(ScannerListener listener) {
        this.listener = listener;
    }

    public int scan(List<File> files) {
        // cancel is reset here, so a cancel() call made before scan starts has no effect.
        cancel = false;
        initUnScanPaths();
        for (File file : files) {
            if (cancel) {
                break;
            }
            traversal(file);
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        retriever = null;
        int res = 0;
        // When canceled, scan returns 0 and drops everything collected; otherwise it returns
        // whatever saveMusic returns.
        if (cancel) {
            MLog.i("MusicScanner is canceled!");
        } else {
            res = MusicManager.getInstance().saveMusic(context, musics);
        }
        return res;
    }

    public final void initUnScanPaths() {
        // Only folders flagged unscan are kept. Their paths are matched exactly against a file's
        // direct parent, so subfolders of an excluded folder are still scanned.
        Collection<Folder> folders = CustomFolderHelper.getCustomFolder(context).values();
        unScanPaths = new HashSet<>(folders.size());
        for (Folder f : folders) {
            if (f.unscan) {
                unScanPaths.add(f.folderPath);
            }
        }
    }

    public void cancel() {
        cancel = true;
    }

    /**
     * Each directory entry is checked for cancel before it is handled, so a cancel stops the walk
     * after at most one more file.
     */
    public final void traversal(File file) {
        if (cancel) {
            return;
        }
        File[] musicFiles = listMusicFiles(file);
        if (musicFiles != null && musicFiles.length > 0) {
            for (File f : musicFiles) {
                if (cancel) {
                    return;
                }
                if (f.isDirectory()) {
                    traversal(f);
                } else {
                    if (!unScanPaths.contains(f.getParent())) {
                        retrieverMusic(f);
                    }
                }
            }
        }
    }

    /**
     * Fills a Music from the retriever and file attributes, adds it to musics and notifies the
     * listener. Any exception skips the file, adds nothing and returns null. An empty title falls
     * back to the file name without its extension, so track 01.mp3 becomes track 01. An empty
     * artist or album becomes <unknown>.
     */
    public Music retrieverMusic(File file) {
        String path = file.getAbsolutePath();
        MLog.d("retriever audio " + path);
        try {
            Music music = new Music();
            retriever.setDataSource(path);
            music.id = getMusicId(path);
            music.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            music.size = file.length();
            music.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (TextUtils.isEmpty(music.title) && file.getName().lastIndexOf(".") != -1) {
                music.title = file.getName().substring(0, file.getName().lastIndexOf("."));
            }
            music.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (TextUtils.isEmpty(music.artist)) {
                music.artist = "<unknown>";
            }
            music.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (TextUtils.isEmpty(music.album)) {
                music.album = "<unknown>";
            }
            music.data = path;
            music.folder = file.getParent();
            if (TextUtils.isEmpty(music.folder)) {
                music.folder = "";
            }
            music.showLyric = 0;
            music.showPortrait = 0;
            music.lyricOffset = 0;
            music.dateModified = file.lastModified();
            music.dateAdded = System.currentTimeMillis();
            musics.add(music);
            if (listener != null) {
                listener.onScan(file);
            }
            // Also asks the system media scanner to index the file.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
            return music;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A plain file comes back as a one-element array so traversal can handle it; directories are
     * listed with every subdirectory kept. With isScanSmallMusic off only the suffix matters. With
     * it on, a file must also exceed MINI_SIZE, so a 90 KB .mp3 is dropped. listFiles may return
     * null, which traversal treats as empty.
     */
    public final File[] listMusicFiles(File file) {
        if (!file.isDirectory()) {
            return new File[]{file};
        }
        return file.listFiles(pathname -> {
            if (pathname.isDirectory()) {
                return true;
            }
            String fileName = pathname.getName().toLowerCase();
            if (isScanSmallMusic) {
                if (isMp4(fileName)) {
                    if (pathname.length() <= 1024000) {
                        return false;
                    }
                } else {
                    if (pathname.length() <= MINI_SIZE || !getSupportMusicSuffix(fileName)) {
                        return false;
                    }
                }
            } else {
                return getSupportMusicSuffix(fileName);
            }
            return true;
        });
    }

    /**
     * Tries the lyrics field, then TXXX, then UNSYNCED LYRICS. Returns "" if the file cannot be
     * read or has no tag, because the exception is caught.
     */
    public static String getEmbeddedLyrics(Music music) {
        String lyrics = "";
        try {
            AudioFile audioFile = AudioFileIO.read(new File(music.data));
            Tag tag = audioFile.getTag();
            lyrics = tag.getFirst(FieldKey.LYRICS);
            if (TextUtils.isEmpty(lyrics)) {
                lyrics = tag.getFirst("TXXX");
                if (TextUtils.isEmpty(lyrics)) {
                    lyrics = tag.getFirst("UNSYNCED LYRICS");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lyrics = "";
        }
        return lyrics;
    }

    /**
     * Returns the first artwork decoded as a Bitmap, or null when the file has no tag or artwork
     * or any step throws.
     */
    public static Bitmap getEmbeddedAlbum(Music music) {
        Bitmap bitmap = null;
        try {
            AudioFile audioFile = AudioFileIO.read(new File(music.data));
            Tag tag = audioFile.getTag();
            if (tag == null) {
                return bitmap;
            }
            Artwork artwork = tag.getFirstArtwork();
            if (artwork == null) {
                return bitmap;
            }
            byte[] imageData = artwork.getBinaryData();
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Called once for each file added to musics, on the thread running scan.
     */
    public interface ScannerListener {

        void onScan(File file);
    }
}
