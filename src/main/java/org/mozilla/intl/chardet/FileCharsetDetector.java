package org.mozilla.intl.chardet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.ui.CallbackDispatcher;
import codec.TableDecoder;

/**
 * 用于猜测文件字符编码
 */

public class FileCharsetDetector {

    /**
     * This is set only by the detector callback. A reused instance keeps the last result, and a
     * new one returns null if nothing was reported.
     */
    public String encoding = null;

    public String guessFileEncoding(String filePath) {
        File file = new File(filePath);
        return guessFileEncoding(file);
    }

    public String guessFileEncoding(File file) {
        return guessFileEncoding(file, new TableDecoder());
    }

    public final String guessFileEncoding(File file, TableDecoder detector) {
        // The detector reports the charset into this object's encoding (callback.payload).
        detector.callback = new CallbackDispatcher(7, this);

        BufferedInputStream imp = null;
        try {
            imp = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[2048];
            int len;
            // Only len bytes are fed, so a short final read passes no stale data, and reading
            // stops once decode returns true.
            while ((len = imp.read(buf, 0, buf.length)) != -1) {
                if (detector.decode(buf, len))
                    break;
            }
        } catch (Exception e) {
            // Read errors are printed, any reported encoding is cleared, and null is returned.
            e.printStackTrace();
            encoding = null;
            return null;
        } finally {
            if (imp != null) {
                try {
                    imp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encoding;
    }
}
