/*
 * Converts traditional Chinese text to simplified; if the converter fails to load, the input is
 * returned unchanged.
 */
package com.cytevia.greenmusic.util;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public abstract class WordsTypeUtil {

    public static String changeT2S(String words) {
        try {
            words = JChineseConvertor.getInstance().t2s(words);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return words;
    }
}
