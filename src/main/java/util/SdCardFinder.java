package util;

import java.io.File;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Pieces of the removable SD card search in ScanCustomFolderActivity: the patterns a /proc/mounts
 * line must match, folders where cards are often mounted, and helpers that gather candidate
 * storage roots.
 */
public abstract class SdCardFinder {
    /** Block devices handed out by vold or FUSE. */
    public static final Pattern devicePattern = Pattern.compile("/dev/(block/.*vold.*|fuse)|/mnt/.*");
    /** Mount points that look like external storage. */
    public static final Pattern mountPointPattern = Pattern.compile(
            "/(mnt|storage|external_sd|extsd|_ExternalSD|Removable|.*MicroSD).*", Pattern.CASE_INSENSITIVE);
    /** File systems a memory card is formatted with. */
    public static final Pattern fileSystemPattern = Pattern.compile("(vfat|exfat|fuse|sdcardfs|texfat|ntfs|fuseblk)");
    /** App-private and secure mounts, never a card. */
    public static final Pattern excludedMountPattern = Pattern.compile(".*(/secure|/asec|/obb|/runtime|/self).*");

    /** Folders where devices often mount the card. */
    public static final String[] knownPaths = {
            "/storage/sdcard1",
            "/storage/extSdCard",
            "/storage/ext_sd",
            "/storage/external_SD",
            "/storage/external_sd",
            "/storage/external",
            "/storage/extsd",
            "/storage/emmc",
            "/storage/MicroSD",
            "/storage/microsd",
            "/storage/removable/sdcard1",
            "/storage/Removable/MicroSD",
            "/storage/usbcard1",
            "/storage/sdcard0/external_sdcard",
            "/storage/sdcard0/extStorages/SdCard",
            "/mnt/sdcard1",
            "/mnt/extSdCard",
            "/mnt/ext_sd",
            "/mnt/external_sd",
            "/mnt/external",
            "/mnt/extsd",
            "/mnt/emmc",
            "/mnt/MicroSD",
            "/mnt/Removable/MicroSD",
            "/mnt/media_rw/sdcard1",
            "/mnt/sdcard/external_sd",
            "/mnt/sdcard/extsd",
            "/mnt/sdcard/ext_sd",
            "/mnt/sdcard/_ExternalSD",
            "/mnt/sdcard/sdcard1",
            "/Removable/MicroSD",
            "/removable/microsd",
            "/external_sd",
            "/sdcard2",
    };

    /**
     * Adds the folder named by path, or else file, when it is a readable folder. A folder already
     * in the collection is not added again.
     */
    public static void addCandidate(String path, File file, Collection<File> candidates) {
        if (path != null && path.length() > 0) {
            file = new File(path);
        }
        if (file != null && file.isDirectory() && file.canRead() && !candidates.contains(file)) {
            candidates.add(file);
        }
    }

    /**
     * Adds the storage root of each file (null entries are skipped).
     */
    public static void addCandidates(Collection<File> candidates, File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            addCandidate(null, toStorageRoot(file), candidates);
        }
    }

    /**
     * The storage root that holds an app folder: "/storage/1234-5678/Android/data/pkg/files"
     * gives "/storage/1234-5678". A path without "/Android/" is returned as it is.
     */
    public static File toStorageRoot(File file) {
        if (file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        int index = path.indexOf("/Android/");
        return index > 0 ? new File(path.substring(0, index)) : file;
    }
}
