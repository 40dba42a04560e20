package helper;

import java.io.File;
import java.io.FileFilter;

/**
 * Keeps folders, and files whose extension is a music format, matched case-insensitively.
 */
public final class FolderFilter implements FileFilter {
    @Override
    public final boolean accept(File pathname) {
        if (pathname.isDirectory()) {
            return true;
        }
        String name = pathname.getName().toLowerCase();
        return name.endsWith(".mp3") || name.endsWith(".flac") || name.endsWith(".ape")
                || name.endsWith(".midi") || name.endsWith(".wav") || name.endsWith(".aac");
    }
}
