package org.mozilla.intl.chardet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * J39: the charset of a lyric file, found by the app's own detector (codec.TableDecoder with the
 * UTF-8 and GB2312 tables), read 2 KB at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCharsetDetectorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** An LRC whose first 3 KB are plain ASCII, so the telling bytes come in a later read. */
    private File lrc(String charset, String text) throws Exception {
        StringBuilder lrc = new StringBuilder();
        while (lrc.length() < 3000) {
            lrc.append("[ti:Title][ar:Artist][al:Album]\n");
        }
        File file = temp.newFile();
        Files.write(file.toPath(), lrc.append("[00:01.00]").append(text).append('\n').toString().getBytes(Charset.forName(charset)));
        return file;
    }

    @Test
    public void tellsUtf8FromGb2312AndLeavesPlainAsciiUndecided() throws Exception {
        assertEquals("UTF-8", new FileCharsetDetector().guessFileEncoding(lrc("UTF-8", "月亮代表我的心")));
        assertEquals("GB2312", new FileCharsetDetector().guessFileEncoding(lrc("GBK", "月亮代表我的心")));
        assertNull(new FileCharsetDetector().guessFileEncoding(lrc("UTF-8", "moon")));
    }
}
