package taobe.tec.jcc;

import android.icu.text.Transliterator;
import android.os.Build;

import java.io.IOException;

/**
 * Stand-in for taobe.tec.jcc.JChineseConvertor, the traditional/simplified Chinese converter
 * library, which is not served. It hands on to the platform's ICU transliterator
 * ("Traditional-Simplified", Android 10 / API 29 and later); below API 29 getInstance() throws
 * IOException, as the library does when it cannot load its tables.
 */
public class JChineseConvertor {
    private static JChineseConvertor instance;

    private final Transliterator traditionalToSimplified;

    private JChineseConvertor() {
        traditionalToSimplified = Transliterator.getInstance("Traditional-Simplified");
    }

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            if (Build.VERSION.SDK_INT < 29) {
                throw new IOException("No traditional/simplified Chinese table below API 29");
            }
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /**
     * Traditional Chinese to simplified; other characters pass through. Null stays null.
     */
    public String t2s(String text) {
        if (text == null) {
            return null;
        }
        return traditionalToSimplified.transliterate(text);
    }
}
