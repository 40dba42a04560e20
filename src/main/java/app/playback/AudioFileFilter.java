/*
 * Filters directory listings for the media scan: directories always pass, so the scan can recurse.
 * A file passes only when its lower-cased name ends in an extension that MediaScanner.isAudioFile
 * accepts.
 */
package app.playback;

import java.io.File;
import java.io.FileFilter;

public final class AudioFileFilter implements FileFilter {
    public final MediaScanner scanner;

    public AudioFileFilter(MediaScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final boolean accept(File file) {
        boolean z = true;
        if (file.isDirectory()) {
            return true;
        } else {
            String lowerCase = file.getName().toLowerCase();
            if (scanner.includeSmallFiles) {
                // With the scanner's includeSmallFiles flag on, a file must also be larger than
                // 102400 bytes: a 102400-byte file is rejected and a 102401-byte one accepted.
                if (file.length() <= 102400 || !MediaScanner.isAudioFile(lowerCase)) {
                    z = false;
                }
            } else if (!MediaScanner.isAudioFile(lowerCase)) {
                z = false;
            }
            return z;
        }
    }
}
